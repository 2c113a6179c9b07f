package com.garsabex.ecomlanka;

// Book Later from a saved place: bookTimeActivity books it with the place's plocid and ploccat
public class placeBookTimeActivity extends bookTimeActivity {
}
