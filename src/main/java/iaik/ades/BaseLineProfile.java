package iaik.ades;

/**
 * The baseline profile of an advanced electronic signature; no wrapper determines it yet.
 */
public enum BaseLineProfile {
}
