/*
 * Empty class declaring no fields, constructors or methods of its own.
 */
package com.ar.Brironor;

public class Level {
}
