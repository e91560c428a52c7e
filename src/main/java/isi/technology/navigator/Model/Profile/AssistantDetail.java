/*
 * Declares an empty class with no fields or methods.
 */
package isi.technology.navigator.Model.Profile;

public class AssistantDetail {
}
