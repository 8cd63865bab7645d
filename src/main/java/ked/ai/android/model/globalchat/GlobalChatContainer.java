package ked.ai.android.model.globalchat;

import java.util.ArrayList;

public class GlobalChatContainer {

    private ArrayList<GlobalChatModel> results;

    public ArrayList<GlobalChatModel> getResults() {
        return results;
    }
}
