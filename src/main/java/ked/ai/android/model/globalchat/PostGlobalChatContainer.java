package ked.ai.android.model.globalchat;

public class PostGlobalChatContainer {
}
