/*
 * Stand-in for Facebook Audience Network (an ad service, not served): an ad's error.
 */
package com.facebook.ads;

public class AdError {
}
