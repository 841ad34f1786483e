/*
 * Declares an empty class with no fields or methods.
 */
package com.zenlenix.fishes.activities;

public class SampleServerResponse 
{
}
