package ked.ai.android.model.globalchat;

import ked.ai.android.model.forum.ForumThreadCommentsModel;

/** A chat message: the same fields as a forum comment. */
public class GlobalChatModel extends ForumThreadCommentsModel {
}
