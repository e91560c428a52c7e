package isi.technology.navigator.Model.Order;

/**
 * Wrapped form of the run legs reply (IRun). No caller reads a field of it yet.
 */
public class RunLegResponse {
}
