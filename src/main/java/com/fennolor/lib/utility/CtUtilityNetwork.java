/*
 * Declares a public class with no members beyond Java's implicit default constructor.
 */
package com.fennolor.lib.utility;

public class CtUtilityNetwork
{
}

//------------------------------------------------------------------------------
// END OF FILE
//------------------------------------------------------------------------------
