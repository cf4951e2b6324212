/*
 * Plain stand-in for an outside keyword transform (not served by any registry) that
 * DatabaseDataSource applies to a search keyword before matching: it hands the keyword on as it is.
 */
package d.a.a.c.d;

public class a {

    public static String a(String keyword) {
        return keyword;
    }
}
