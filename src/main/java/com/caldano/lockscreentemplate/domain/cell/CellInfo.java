/*
 * An immutable value whose equality and hash use both the level and the operator name.
 */
package com.caldano.lockscreentemplate.domain.cell;

/** The cell signal the lock screen shows: level 0-4 and the operator's name. */
public class CellInfo {
    public final int level;
    public final String operator;

    public CellInfo(int level, String operator) {
        this.level = level;
        this.operator = operator;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CellInfo)) {
            return false;
        }
        CellInfo other = (CellInfo) o;
        // Null-safe on operator: two readings with no operator name and the same level are equal.
        return level == other.level && (operator == null ? other.operator == null : operator.equals(other.operator));
    }

    @Override
    public int hashCode() {
        // Matches equals; level 3 with a null operator hashes to 93.
        return 31 * level + (operator == null ? 0 : operator.hashCode());
    }
}
