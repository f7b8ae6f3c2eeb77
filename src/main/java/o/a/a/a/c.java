/*
 * Declares fifteen nested annotation types with no elements. Having no @Retention, each defaults
 * to class retention, so it stays in class files but is not readable by reflection.
 */
package o.a.a.a;

public class c {
    public @interface k_2 {}

    public @interface l_2 {}

    public @interface n_2 {}

    public @interface m_2 {}

    public @interface f_2 {}

    public @interface o_2 {}

    public @interface i_2 {}

    public @interface b {}

    public @interface j_2 {}

    public @interface c_2 {}

    public @interface a {}

    public @interface h_2 {}

    public @interface d_2 {}

    public @interface e_2 {}

    public @interface g_2 {}
}
