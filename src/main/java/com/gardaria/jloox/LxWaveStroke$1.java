/*
 * Declares a package-private class with no fields, constructors or methods.
 */
package com.gardaria.jloox;

class LxWaveStroke$1
{

}
