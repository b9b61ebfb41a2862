/*
 * Declares an empty final class with no fields or methods.
 */
package com.velsavio.madsandroidsdk.config;

public final class ConfigMetrics {}
