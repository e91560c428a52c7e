package isi.technology.navigator.Model.Order;

/**
 * Reply to accepting an offered order (IAcceptOrder). No caller reads a field of it yet.
 */
public class OfferedOrderResponse {
}
