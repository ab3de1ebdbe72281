/*
 * World body subtype with no members of its own.
 */
package com.galderio.catapultbase.pojo;

public class Character extends WorldBody {
}
