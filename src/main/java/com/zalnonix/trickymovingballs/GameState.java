/*
 * Keeps a state number and an optional list of position integers for every easy, medium and hard
 * game slot, and stores them all in one XML file in app storage. The constructor sizes the three
 * arrays and fills each slot with an empty Game, so loading only overwrites slots that already
 * exist. Save writes root, then version, then all easyGame, mediumGame and hardGame elements in
 * that order. The pull parser used by Load reads them back in exactly that order. The serializer
 * field is shared by Save and SaveNode, so SaveNode can only work during a Save call.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/*
 * This class saves and loads the state and positions of all games from an XML file.
 */
class GameState extends XmlData {

  /**
   * One game slot: a state number plus the position values that are written and read as repeated
   * position elements.
   */
  static class Game {

    int state;
    int[] position;

    /**
     * Empty slot: state 0 and no position array, which Save writes as a game element holding only
     * its state.
     */
    public Game() {
      state = 0;
      position = null;
    }

    /**
     * Allocates a zeroed position array of the given length; state keeps the int default of 0.
     */
    public Game(int size) {
      position = new int[size];
    }
  }

  Game[] easyGames;
  Game[] mediumGames;
  Game[] hardGames;

  /**
   * Each Save creates a new serializer here for SaveNode to use; it stays null until the first
   * Save.
   */
  private XmlSerializer serializer;

  final String fileNameGameState = "game_state.xml";
  private final Context context;

  /**
   * Picks the streaming parser in Load; the DOM path reads the same layout by tag name instead of
   * by order.
   */
  private final boolean usePullParser = true;

  /**
   * Each size fixes how many slots a level has. The load methods index these arrays by element
   * count, so a file with more game elements for a level than slots throws inside the parser. The
   * parser catches this and keeps the slots it has already filled.
   */
  public GameState(Context context, int easySize, int mediumSize, int hardSize) {
    this.context = context;
    easyGames = new Game[easySize];
    mediumGames = new Game[mediumSize];
    hardGames = new Game[hardSize];

    for (int i = 0; i < easySize; i++) {
      easyGames[i] = new Game();
    }

    for (int i = 0; i < mediumSize; i++) {
      mediumGames[i] = new Game();
    }

    for (int i = 0; i < hardSize; i++) {
      hardGames[i] = new Game();
    }
  }

  /**
   * Writes one element whose text is the decimal value, e.g. SaveNode("state", 2) gives a state
   * element containing 2. Serializer errors are rethrown unchecked so that Save's catch handles
   * them.
   */
  private void SaveNode(String nodeName, int nodeValue) {
    try {
      serializer.startTag(null, nodeName);
      serializer.text(String.valueOf(nodeValue));
      serializer.endTag(null, nodeName);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Load resolves game_state.xml against this directory, while Save writes through openFileOutput.
   */
  private File GetStoragePath() {
    return context.getApplicationContext().getFileStreamPath("");
  }

  /**
   * Does nothing when the file is absent or reads as empty, so the constructor's empty slots stay
   * as they are. Any failure is printed and swallowed, so some slots may already be updated when
   * it happens.
   */
  void Load() {
    InputStream inputStream = null;

    try {
      // Read from the file on the internal file system.
      File file = new File(GetStoragePath(), fileNameGameState);

      if(file.exists()) {
        char[] inputBuffer;
        int length;
        try (FileInputStream fileInput = new FileInputStream(file);
             InputStreamReader inputStreamReader = new InputStreamReader(fileInput)) {
          // The char buffer is sized from the byte count still available on the stream.
          inputBuffer = new char[fileInput.available()];

          // Load the file into a String.
          length = inputStreamReader.read(inputBuffer);
        }
        if (length >  0){
          // Builds the string from the whole buffer and then re-encodes it with the shared
          // encoding, so the parser receives bytes again.
          String strState =new String(inputBuffer);

          // Convert the string to an input stream.
          inputStream = new ByteArrayInputStream(strState.getBytes(encoding));

          if (usePullParser) {
            // Parse the file.
            PullParser(inputStream);
          }
          else {
            DOMParser(inputStream);
          }

          inputStream.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
/**
* XML Pull Parser is an efficient method to parse the data.
 */
  private void PullParser(InputStream stream) {

    try {

      XmlPullParser parser = Xml.newPullParser();
      parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
      parser.setInput(stream, null);

      // Moves from the document start to the first element, which should be the root written by
      // Save; any other first element skips all loading.
      parser.next();
      parser.getName();

      // Scratch space for up to 100 positions of one game, copied into an array of the exact count
      // when that game ends.
      int[] positionBuf = new int[100];

      if (parser.getName().equals("root")) {

          // Steps to the version element; LoadNode reads it to move past it, but the value is not
          // kept.
          parser.nextTag();
          LoadNode(parser,"version",0);

          // Read the easy game.
          int j = 0;
          // Game elements must appear in Save's order: all easy, then medium, then hard. The loop
          // ends at the first element with another name.
          while (parser.getName().equals("easyGame")) {
            parser.nextTag();

            // The loops rely on each LoadNode call leaving the parser on the next tag, which is
            // how they step from element to element.
            easyGames[j].state = LoadNode(parser, "state", 0);

            int i = 0;
            while ((parser.getName().equals("position"))) {
              // Read the position.
              positionBuf[i] = LoadNode(parser, "position", 0);
              i++;
            }
            // A game with no position elements keeps whatever position its slot already had.
            // Example: three position elements give i = 3, so a new int[3] is filled from
            // positionBuf indices 2, 1 and 0.
            if (i > 0) {
              easyGames[j].position = new int[i];
              while (--i >= 0)
                easyGames[j].position[i] = positionBuf[i];
            }

            // Throws unless the parser is on this game's end tag, then moves to the next sibling.
            parser.require(XmlPullParser.END_TAG, null, "easyGame");
            parser.nextTag();
            j++;
          }

          // Read the medium game.
          j = 0;
          // Same steps as the easy loop, filling mediumGames from index 0.
          while (parser.getName().equals("mediumGame")) {
            parser.nextTag();

            mediumGames[j].state = LoadNode(parser, "state", 0);

            int i = 0;
            while ((parser.getName().equals("position"))) {
              // Read the position.
              positionBuf[i] = LoadNode(parser, "position", 0);
              i++;
            }
            if (i > 0) {
              mediumGames[j].position = new int[i];
              while (--i >= 0)
                mediumGames[j].position[i] = positionBuf[i];
            }

            parser.require(XmlPullParser.END_TAG, null, "mediumGame");
            parser.nextTag();
            j++;
          }

          // Read the hard game.
          j = 0;
          // Same steps again, filling hardGames.
          while (parser.getName().equals("hardGame")) {
            parser.nextTag();

            hardGames[j].state = LoadNode(parser, "state", 0);

            int i = 0;
            while ((parser.getName().equals("position"))) {
              // Read the position.
              positionBuf[i] = LoadNode(parser, "position", 0);
              i++;
            }
            if (i > 0) {
              hardGames[j].position = new int[i];
              while (--i >= 0)
                hardGames[j].position[i] = positionBuf[i];
            }

            parser.require(XmlPullParser.END_TAG, null, "hardGame");
            parser.nextTag();
            j++;
          }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * DOM parser reads all parsed data.
   */
  private void DOMParser(InputStream stream) {

    try {
      // Builds the whole tree in memory and finds game elements by tag name anywhere in it, so
      // their order in the file does not matter on this path.
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = dbf.newDocumentBuilder();

      Document document = db.parse(stream);
      document.getDocumentElement().normalize();

      int i,j;

      // Read the easy game.
      NodeList easyGameList = document.getElementsByTagName("easyGame");

      if (easyGameList != null) {
        for (i = 0; i < easyGameList.getLength(); i++) {

          Element element = (Element) easyGameList.item(i);

          easyGames[i].state = LoadNode(element, "state", 0);

          // Collects the position elements under this game, and the i-th game element fills slot
          // i. A non-numeric position makes parseInt throw, which ends the load and keeps the
          // slots already filled.
          NodeList positionList = element.getElementsByTagName("position");
          if ((positionList != null) && (positionList.getLength() > 0)) {
            easyGames[i].position = new int[positionList.getLength()];
            for (j = 0; j < positionList.getLength(); j++) {
              easyGames[i].position[j] = Integer.parseInt(positionList.item(j).getTextContent());
            }
          }
        }
      }

      // Read the medium game.
      NodeList mediumGameList = document.getElementsByTagName("mediumGame");

      if (mediumGameList != null) {
        for (i = 0; i < mediumGameList.getLength(); i++) {

          Element element = (Element) mediumGameList.item(i);

          mediumGames[i].state = LoadNode(element, "state", 0);

          NodeList positionList = element.getElementsByTagName("position");
          if ((positionList != null) && (positionList.getLength() > 0)) {
            mediumGames[i].position = new int[positionList.getLength()];
            for (j = 0; j < positionList.getLength(); j++) {
              mediumGames[i].position[j] = Integer.parseInt(positionList.item(j).getTextContent());
            }
          }
        }
      }

      // Read the hard game.
      NodeList hardGameList = document.getElementsByTagName("hardGame");

      if (hardGameList != null) {
        for (i = 0; i < hardGameList.getLength(); i++) {

          Element element = (Element) hardGameList.item(i);

          hardGames[i].state = LoadNode(element, "state", 0);

          NodeList positionList = element.getElementsByTagName("position");
          if ((positionList != null) && (positionList.getLength() > 0)) {
            hardGames[i].position = new int[positionList.getLength()];
            for (j = 0; j < positionList.getLength(); j++) {
              hardGames[i].position[j] = Integer.parseInt(positionList.item(j).getTextContent());
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Save the game state to a file on the internal file system.
  void Save() {
    // MODE_PRIVATE replaces any earlier file, so each Save writes the full state of every slot.
    try (FileOutputStream fileOutput = context.openFileOutput(fileNameGameState, Context.MODE_PRIVATE)) {
      serializer = Xml.newSerializer();
      serializer.setOutput(fileOutput, encoding);
      // The second argument writes the standalone flag into the XML declaration.
      serializer.startDocument(null, true);
      serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

      // <root>
      serializer.startTag(null, "root");
      // Writes version 1, which Load reads past without checking.
      SaveNode("version", 1);

      // <easyGame>
      for(Game data: easyGames) {
        serializer.startTag(null, "easyGame");
        SaveNode("state", data.state);

        // A slot with a null position writes only its state, and Load then leaves that slot's
        // position unchanged.
        if (data.position != null) {
          for (int i = 0; i < data.position.length; i++) {
            SaveNode("position", data.position[i]);
          }
        }
        // </easyGame>
        serializer.endTag(null, "easyGame");
      }

      // <mediumGame>
      for(Game data: mediumGames) {
        serializer.startTag(null, "mediumGame");
        SaveNode("state", data.state);

        if (data.position != null) {
          for (int i = 0; i < data.position.length; i++) {
            SaveNode("position", data.position[i]);
          }
        }
        // </mediumGame>
        serializer.endTag(null, "mediumGame");
      }

      // <hardGame>
      for(Game data: hardGames) {
        serializer.startTag(null, "hardGame");
        SaveNode("state", data.state);

        if (data.position != null) {
          for (int i = 0; i < data.position.length; i++) {
            SaveNode("position", data.position[i]);
          }
        }
        // </hardGame>
        serializer.endTag(null, "hardGame");
      }

      // </root>
      serializer.endTag(null, "root");
      serializer.endDocument();
      // Flushes buffered output before try-with-resources closes the stream; errors are printed,
      // not thrown.
      serializer.flush();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
