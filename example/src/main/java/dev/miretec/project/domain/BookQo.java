/*
 * Declares the search conditions for Book on top of NameLikeQo, one QueryField per field, with the
 * kind of condition chosen by the type member.
 */
package dev.miretec.project.domain;

import dev.miretec.framework.annotations.query.QueryField;
import dev.miretec.framework.domain.base.NameLikeQo;

import java.util.List;

/**
 * Query class of Book: each non-null field adds its condition.
 */
public class BookQo extends NameLikeQo<Book> {

    @QueryField(type = QueryField.Type.LIKE_LEFT)
    private String author;

    /**
     * The value names the Book property the condition targets, since the field's own name differs
     * from category.
     */
    @QueryField(value = "category", type = QueryField.Type.IN)
    private List<String> categories;

    /**
     * Likewise aimed at Book's pages property rather than at the field's own name.
     */
    @QueryField(value = "pages", type = QueryField.Type.BETWEEN)
    private List<Integer> pageRange;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<Integer> getPageRange() {
        return pageRange;
    }

    public void setPageRange(List<Integer> pageRange) {
        this.pageRange = pageRange;
    }
}
