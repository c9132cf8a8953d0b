package futbol.app.controller;

/**
 * Declares no fields, constructors or methods, so instances hold no state.
 */
public class EstadoEventoDirecto {

}
