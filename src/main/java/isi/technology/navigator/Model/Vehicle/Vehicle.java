package isi.technology.navigator.Model.Vehicle;

/**
 * Reply of GET /api/v1/vehicles/vehicle/{id}/. No caller reads a field of it yet.
 */
public class Vehicle {
}
