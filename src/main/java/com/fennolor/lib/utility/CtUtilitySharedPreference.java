/*
 * Declares a public class holding no fields or methods; only the implicit default constructor
 * exists.
 */
package com.fennolor.lib.utility;

public class CtUtilitySharedPreference
{
}

//------------------------------------------------------------------------------
// END OF FILE
//------------------------------------------------------------------------------
