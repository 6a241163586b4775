/*
 * Exposes the groups of a regex match as a read-only list of strings, read from the Matcher held
 * in the match's matchResult field.
 */
package regex.groups;

import java.util.regex.Matcher;

import lists.BaseReadOnlyList;
import matching.RegexMatch;

public final class MatcherGroupList extends BaseReadOnlyList {
	
    public final RegexMatch matcher;

    public MatcherGroupList(RegexMatch match) {
        this.matcher = match;
    }

    @Override
    public final int getSize() {
        // Adds one because groupCount does not count group 0, the whole match.
        return ((Matcher) this.matcher.matchResult).groupCount() + 1;
    }

    @Override
    public final Object get(int i) {
        String group = ((Matcher) this.matcher.matchResult).group(i);
        // Matcher returns null for groups that did not take part in the match, and these become
        // empty strings.
        return group == null ? "" : group;
    }

    @Override
    public final boolean contains(Object elem) {
        // Non-string elements can never be in the list, so they are rejected before the base class
        // compares.
        if (!(elem instanceof String)) {
            return false;
        }
        return super.contains((String) elem);
    }

    @Override
    public final int indexOf(Object elem) {
        if (!(elem instanceof String)) {
            return -1;
        }
        return super.indexOf((String) elem);
    }

    @Override
    public final int lastIndexOf(Object elem) {
        if (!(elem instanceof String)) {
            return -1;
        }
        return super.lastIndexOf((String) elem);
    }
}
