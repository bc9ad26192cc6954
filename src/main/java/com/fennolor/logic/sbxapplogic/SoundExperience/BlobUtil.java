/*
 * Declares an empty public class with no members of its own.
 */
package com.fennolor.logic.sbxapplogic.SoundExperience;

public class BlobUtil {

}
