package isi.technology.navigator.State;

/**
 * What a view model reports to its screen through LiveData.
 */
public abstract class State {
}
