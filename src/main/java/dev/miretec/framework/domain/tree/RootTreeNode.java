package dev.miretec.framework.domain.tree;

import java.util.Collections;

/// 用于构建树形结构的时，设置根节点 id
///
public class RootTreeNode<T extends TreeDomain<T>> extends TreeDomain<T> {

    private static final RootTreeNode<?> INSTANCE = new RootTreeNode<>();

    static {
        // Depth 0, empty parentIds and ROOT id, per TreeDomain's rules.
        INSTANCE.setDepth(0);
        INSTANCE.setName("根节点");
        INSTANCE.setParentIds(Collections.emptyList());
        INSTANCE.setId(ROOT);
        INSTANCE.setCode(ROOT);
    }

    @SuppressWarnings( "unchecked" )
    public static <T extends TreeDomain<T>> RootTreeNode<T> instance() {
        // Every call returns this one shared object, whatever T is; it is a RootTreeNode, not a
        // T, so it is typed as one.
        return (RootTreeNode<T>) INSTANCE;
    }
}
