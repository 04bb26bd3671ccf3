package dev.miretec.framework.domain.tree;

import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.base.NameLikeQo;
import dev.miretec.framework.query.LambdaQueryChain;
import dev.miretec.framework.query.QueryDefinition;

import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Query object of tree data: children of parentId (all descendants when recursive), restricted to
 * ids and to one depth when given.
 *
 * @param <T> tree type
 */
@Getter
@Setter
public class TreeQo<T extends TreeDomain<T>> extends NameLikeQo<T> {

    private String parentId;

    private Collection<String> ids;

    private Boolean recursive;

    private Integer depth;

    @Override
    public QueryDefinition queryBuilder() {
        // Starts from the superclass's conditions so they stay in force. A null recursive counts
        // as false, so only direct children of parentId match.
        LambdaQueryChain<T> chain = super.queryBuilder().mutate();
        // descendants carry the parent in their parentIds path
        chain = BooleanUtils.isTrue(recursive) ? chain.and(TreeDomain::getParentIds).has(parentId) : chain.and(TreeDomain::getParentId).eq(parentId);
        return chain.and(Domain::getId).in(ids).and(TreeDomain::getDepth).eq(depth);
    }
}
