/*
 * Holds one unchangeable string constant that other code reads statically.
 */
package com.garsabex.ecomlanka.volley.utils;

public class Const
{
    /**
     * As a compile-time constant, its value may be inlined into callers.
     */
    public static final String URL_JSON_OBJECT = "http://203.0.113.10/api/android/index_alpa.php";
}
