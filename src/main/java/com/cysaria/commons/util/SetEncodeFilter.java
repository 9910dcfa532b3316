/*
 * Defines only an empty main method, so running it does nothing.
 */
package com.cysaria.commons.util;

public class SetEncodeFilter{
    public static void main(String[] args){

    }
}
