/*
 * Tells whether a Criteria has any conditions by checking its rendered document.
 */
package dev.miretec.framework.mongodb.utils;

import org.bson.Document;
import org.springframework.data.mongodb.core.query.Criteria;

public final class CriteriaUtils {

    public static boolean isNotEmpty(Criteria criteria) {
        return !isEmpty(criteria);
    }

    public static boolean isEmpty(Criteria criteria) {
        Document document = criteria.getCriteriaObject();
        // A null or entry-free document counts as empty.
        return null == document || document.isEmpty();
    }

}
