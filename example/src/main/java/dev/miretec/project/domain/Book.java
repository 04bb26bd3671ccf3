/*
 * Declares the Book entity on top of AuditDomain's audit fields; the RestBean annotation ties it
 * to the books uri, the t_book table, BookQo for searches, BookVo for list rows and a meta entry
 * icon=book.
 */
package dev.miretec.project.domain;

import dev.miretec.framework.annotations.Property;
import dev.miretec.framework.beans.meta.RestBean;
import dev.miretec.framework.domain.base.AuditDomain;

import java.math.BigDecimal;

import jakarta.validation.constraints.NotBlank;

/**
 * The example's own entity: the framework generates its repository, service and controllers.
 */
@RestBean(value = "books", table = "t_book", queryClass = BookQo.class, listViewClass = BookVo.class,
        meta = {"icon=book"})
public class Book extends AuditDomain {

    // Besides checking the value, NotBlank is passed with the other field annotations to
    // ValidationCandidate, so the property description also carries it as a validation rule.
    @NotBlank(message = "作者不可为空")
    @Property("作者")
    private String author;

    @Property("分类")
    private String category;

    @Property("价格")
    private BigDecimal price;

    @Property("页数")
    private Integer pages;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Integer getPages() {
        return pages;
    }

    public void setPages(Integer pages) {
        this.pages = pages;
    }
}
