/*
 * An empty class with no fields, methods or declared constructors.
 */
package com.elvetra.libs.chat.match;

public class Placeholder {
}
