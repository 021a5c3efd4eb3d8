/*
 * For each language, one test sets the default locale and reads the matching word asset into a map
 * from word to right letter. It then runs a SpellingMiniGame whose event listener checks every
 * shown word's right letter and records the word. The test waits until at least as many words as
 * the list holds have shown. The first that many shown words must then equal the whole word set,
 * so none repeats before all have appeared.
 */
package com.rennerix.spellingreactor;

import static com.am.adlib.data.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WordDataTest {

	@Test
	public void eachLanguageShowsAllItsWordsWithTheRightLetterBeforeAnyRepeats() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Each pair is a locale and the asset it reads; ru reads the asset named words, and ja
		// falls back to the en asset.
		String[][] languages = {{"en", "en"}, {"es", "es"}, {"de", "de"}, {"fr", "fr"}, {"it", "it"},
				{"pt", "pt"}, {"ru", "words"}, {"ja", "en"}};
		Locale device = Locale.getDefault();
		try {
			for (String[] language : languages) {
				Locale.setDefault(new Locale(language[0]));
				Map<String, String> rightLetters = new HashMap<String, String>();
				BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(language[1]),
						StandardCharsets.UTF_8));
				for (String line; (line = in.readLine()) != null;) {
					String[] token = line.split(",");
					// German words are kept as written, and other languages are lowercased to
					// match the word the game shows.
					String word = language[0].equals("de") ? token[0] : token[0].toLowerCase();
					// The fifth field is the index of the right letter among fields 1 to 3: a line
					// "dog,o,a,e,0" maps dog to "O".
					rightLetters.put(word, token[1 + Integer.parseInt(token[4])].toUpperCase());
				}

				SpellingMiniGame game = new SpellingMiniGame(context, new ViewGroup.LayoutParams(100, 100), 10L);
				TextView lower = game.findViewById(R.id.lower);
				List<String> shown = new ArrayList<String>();
				game.addEventListener(event -> {
					String word = lower.getText().toString();
					assertEquals(language[0] + " " + word, rightLetters.get(word), game.getAnswers()[game.getRightAnswer()]);
					shown.add(word);
				});
				game.startGame();
				waitFor(() -> shown.size() >= rightLetters.size());
				game.playerTapped();
				// The first N shown words form exactly the N keys only if none of them repeats.
				assertEquals(rightLetters.keySet(), new HashSet<String>(shown.subList(0, rightLetters.size())));
			}
		} finally {
			// Restores the device locale so later tests run under it.
			Locale.setDefault(device);
		}
	}
}
