/*
 * Top-level wrapper that Gson fills; data stays null when the key is absent.
 */
package com.solravo.emergencyContact.Models;

import java.util.List;

/**
 * Gson form of the emergency services reply: {"data": [HelpButton, ...]}.
 */
public class HelpButtonRoot {
    public List<HelpButton> data;
}
