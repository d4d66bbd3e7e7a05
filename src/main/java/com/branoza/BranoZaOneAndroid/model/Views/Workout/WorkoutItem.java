/*
 * Workout entry type that declares no fields or methods.
 */
package com.branoza.BranoZaOneAndroid.model.Views.Workout;

public class WorkoutItem {
}
