/*
 * Holds a species name, an id and an additional flag, with value equality over all three fields.
 */
package com.lorvebex.android.model;

public class Specie {

    /**
     * Stays -1 when the species is built from a name and flag, until setId is called.
     */
    private long id = -1;
    private String name;
    private boolean isAdditional = false;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Specie specie = (Specie) o;

        if (id != specie.id) return false;
        if (isAdditional != specie.isAdditional) return false;
        return name != null ? name.equals(specie.name) : specie.name == null;

    }

    @Override
    public int hashCode() {
        // Combines id, name and flag with the 31-multiplier fold, so species that are equal under
        // equals always hash alike.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (isAdditional ? 1 : 0);
        return result;
    }

    public Specie(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Specie(String name, boolean isAdditional) {
        this.name = name;
        this.isAdditional = isAdditional;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAdditional() {
        return isAdditional;
    }

    /**
     * Equality and hash depend on this flag, so changing it on a species held as a hash set member
     * or map key leaves it unfindable.
     */
    public void setAdditional(boolean additional) {
        isAdditional = additional;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns the bare name, which may be null.
        return name;
    }
}
