/*
 * Benchmark type that declares no fields or methods.
 */
package com.branoza.BranoZaOneAndroid.model.Views.Benchmark;

public class Benchmark {
}
