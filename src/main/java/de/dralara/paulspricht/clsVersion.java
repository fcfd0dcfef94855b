/*
 * Declares an empty public class with no fields or methods.
 */
package de.dralara.paulspricht;

public class clsVersion {

}
