/*
 * Has no fields; EventHttp.HttpCall.onResponseData takes a list of it.
 */
package com.branoza.BranoZaOneAndroid.model;

public class Event {
}
