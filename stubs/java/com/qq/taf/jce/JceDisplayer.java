// Stands in for the TAF/JCE serialization library's printer: one "name: value" line per field,
// indented by level, lists as "[a, b]".
package com.qq.taf.jce;

public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    public JceDisplayer display(int n, String fieldName) {
        return line(String.valueOf(n), fieldName);
    }

    public JceDisplayer display(long n, String fieldName) {
        return line(String.valueOf(n), fieldName);
    }

    public JceDisplayer display(Object o, String fieldName) {
        return line(String.valueOf(o), fieldName);
    }

    private JceDisplayer line(String value, String fieldName) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (fieldName != null) {
            sb.append(fieldName).append(": ");
        }
        sb.append(value).append('\n');
        return this;
    }
}
