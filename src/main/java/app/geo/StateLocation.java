/*
 * Immutable pairing of a country with a state or province. getStateName and toString both read
 * through state, so a null state makes them throw. toString gives the state, a comma and the
 * country.
 */
package app.geo;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.State;

public final class StateLocation {
    private final Country country;
    private final State state;

    public StateLocation(Country country, State state) {
        this.country = country;
        this.state = state;
    }

    public final Country getCountry() { return this.country; }

    public final State getState() { return this.state; }

    public final String getStateName() { return this.state.getStateName(); }

    @Override
    public String toString() { return this.state.toString() + ", " + this.country; }
}
