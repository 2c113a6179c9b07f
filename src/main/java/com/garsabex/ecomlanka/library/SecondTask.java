/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.garsabex.ecomlanka.library;

public class SecondTask{
}
