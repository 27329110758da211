package com.alvilin.livevideo.controller;

import java.util.ArrayList;

/**
 * The program page that hosts the info and play fragments: told of their button and artist
 * clicks and of changes to the played content.
 */
public interface InfoController {

    void onInfoButtonClick(int id);

    void onArtistClick(String title, ArrayList<String> actors, int index);

    void onPlayedEpisodesChange();

    void onContentReplaced();
}
