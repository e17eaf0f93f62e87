package app.interfaces;

import java.util.ArrayList;

import app.item.Category;

/**
 * Callbacks of CategoriesLoader: before the request, then the status ("1" on success) and the
 * categories.
 */
public interface CategoriesLoadListener {
    void onStart();

    void onEnd(String status, ArrayList<Category> categories);
}
