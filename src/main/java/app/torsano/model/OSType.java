/*
 * Maps operating-system names to enum constants by case-insensitive lookup. Each constant's name
 * list holds the constant's own name first, then any aliases given in its declaration. Callers
 * test a reported name against a constant with matches.
 */
package app.torsano.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum OSType {

    Raspbian("Raspbian GNU/Linux"),
    Centos("Centos Linux"),
    OSX("Darwin"),
    Ubuntu,
    Openbsd,
    Netbsd,
    Freebsd,

    Suse("Suse Linux"),
    Redhat,
    Fedora,
    Mageia,
    Arch("Arch Linux"),
    Gentoo("Gentoo Linux"),
    Debian("Debian GNU/Linux"),
    Linux,

    Android,
    RouterOS("MikroTik"),

    Unknown
    ;

    /**
     * Filled only by the constructors, so each constant's list holds its name and then its
     * aliases.
     */
    private List<String> names = new ArrayList<>();

    /**
     * List of aliases for enum
     * @param aliases Other names
     */
    OSType(String... aliases) {
        // Delegating to the no-argument constructor puts the constant's own name in the list
        // before the aliases. For example, OSX gets ["OSX", "Darwin"].
        this();
        names.addAll(Arrays.asList(aliases));
    }

    /**
     * Returns true when s equals any stored name, ignoring case. For example, "darwin" and "osx"
     * both match OSX, while Unknown matches only "unknown" in any case. A null s matches nothing.
     */
    public boolean matches(String s) {
        for(String n: names) {
            if(n.equalsIgnoreCase(s))
                return true;
        }

        return false;
    }

    /**
     * Default constructor
     */
    OSType() {
            names.add(this.name());
    }

}
