// Stand-in for a minified string helper shipped in the J2V8 package: appends four parts to a
// builder and answers the text.
package com.eclipsesource.v8;

public final class a_2 {
    private a_2() {
    }

    public static String a(StringBuilder builder, String first, String second, String third, String fourth) {
        return builder.append(first).append(second).append(third).append(fourth).toString();
    }
}
