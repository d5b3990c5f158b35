/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenvolix.financing.client.utils;

public class SelfPreferences {
}
