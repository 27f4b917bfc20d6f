package iaik.ades;

/**
 * The form of an advanced electronic signature; no wrapper determines it yet.
 */
public enum AdESForm {
}
