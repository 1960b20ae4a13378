package com.galvinex.solat.directory.entity.google.autocomplete;

import com.galvinex.solat.directory.entity.common.SearchResult;

import java.util.ArrayList;

/**
 * Top level of a Places autocomplete response. predictions stays null when the response lacks it.
 */
public class AutocompleteResponse {
    private String status;
    private Prediction[] predictions;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setPredictions(Prediction[] predictions) {
        this.predictions = predictions;
    }

    public Prediction[] getPredictions() {
        return predictions;
    }

    /**
     * One search result per prediction, in response order: the place id and the description.
     * Predictions without a place id are skipped, since a result opens its place by id.
     */
    public ArrayList<SearchResult> toResults() {
        ArrayList<SearchResult> results = new ArrayList<>();
        if (predictions == null) {
            return results;
        }
        for (Prediction prediction : predictions) {
            if (prediction == null || prediction.getPlace_id() == null) {
                continue;
            }
            String title = prediction.getDescription() != null ? prediction.getDescription() : "";
            results.add(new SearchResult(prediction.getPlace_id(), title));
        }
        return results;
    }
}
