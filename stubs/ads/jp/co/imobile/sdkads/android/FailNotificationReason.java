// Stand-in for an ad service SDK (not the real one): only the members AdManagement calls.
// It keeps what it is given, fetches nothing and calls no listener by itself.
package jp.co.imobile.sdkads.android;

public enum FailNotificationReason { NETWORK, AD_NOT_READY, UNKNOWN }
