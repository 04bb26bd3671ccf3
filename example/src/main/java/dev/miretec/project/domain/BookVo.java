/*
 * Fills a list row from a Book: from copies the id and joins name and author with " / ", so name
 * Dune and author Herbert give Dune / Herbert; a null part shows as null.
 */
package dev.miretec.project.domain;

import dev.miretec.framework.domain.base.Vo;

/**
 * List view of Book: the title line shown in lists.
 */
public class BookVo implements Vo<Book> {

    private String id;

    private String title;

    @Override
    public Vo<Book> from(Book po) {
        this.id = po.getId();
        this.title = po.getName() + " / " + po.getAuthor();
        return this;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }
}
