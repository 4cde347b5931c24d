/*
 * Declares an empty public class in the service package, with no fields or methods.
 */
package com.telladex.robermugabefunnyquotes.Service;

public class DataLoader {

}
