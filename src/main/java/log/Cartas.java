/*
 * Holds the state of a four-player game over a 40-card deck, with helpers that shuffle, deal,
 * rank, select and play cards. iniciaCartasInd must run first: it fills imazo with card names and
 * blanks icartas and imanos. barajaCartasInd then fills icartas with a random order of deck
 * indices, and reparteCartas turns that order into ten cards per player in imanos. Cards in imanos
 * are bare names such as "10e", with the suit as the last letter, while the human's display hand
 * mano holds "carta_"-prefixed names; dameNumero expects the prefix, so many calls add it before
 * parsing. Empty slots are " " and played hand slots are "-". Number rank runs
 * 2,4,5,6,7,10,11,12,3,1 both in traduceNumero/siguiente for group play and in traduceNumeroInd
 * for quienGanaBaza.
 */
package log;

import java.util.ArrayList;
import java.util.Random;

public class Cartas {
    // Variables de instancia
    public String[] icartas;                       // Todas las cartas barajadas
    public String[][] imanos;                      // Las cartas que tienen los jugadores
    public String[] imazo;                         // El nombre de cada carta
    public ArrayList<ArrayList<String>> ibazas = new ArrayList<>();    // Cartas que tienen los jugadores en baza


    /**
     * Selection flags for display slots 0 to 9, one per index, read and written only through the
     * index-based helpers below; several helpers assume at most four are set at once.
     */
    boolean sel0 = false;
    boolean sel1 = false;
    boolean sel2 = false;
    boolean sel3 = false;
    boolean sel4 = false;
    boolean sel5 = false;
    boolean sel6 = false;
    boolean sel7 = false;
    boolean sel8 = false;
    boolean sel9 = false;

    /**
     * Raised by reparteMasCartas and lowered by quitaCartasJugada; reparteCartas does not set
     * these counts.
     */
    public int[] manos = new int[4];           /* Para saber los cartas que quedan en mano */
    /**
     * Slots start as null, so each must be assigned (" " when empty) before numeroCartas, the sort
     * methods or the selection mapping read it.
     */
    public String[] mano = new String[10];     /* Las cartas que tenemos los humanos en la mano */
    /**
     * actualizaJuegoQuitaBaza may replace this with a 12-slot array; setEnJuego brings it back to
     * four slots.
     */
    public String[] juego = new String[4];     /* Las cartas que tenemos en juego en ronda */
    /**
     * Next position in icartas to deal from; reparteCartas sets it to 40 and each reparteMasCartas
     * call advances it by four.
     */
    public int indiceActual = 0;

    /**
     * Constructor con inicializaciones
     */
    public Cartas() {
        // Blanking juego here keeps numeroEnJuego and quitaTodasJuego from meeting null; mano and
        // the deck arrays stay null until filled elsewhere.
        for (int i = 0; i < 4; i++)
            juego[i] = " ";
    }

    /**
     * Devuelve la carta seleccionada, si hay más de una devuelve la menor
     *
     * @return -1  si no hay ninguna, 0,1,2 en otro caso
     */
    public int dameCartaSeleccionada() {
        int res = -1;
        // Only flags 0 to 2 are checked, so a selection only at slot 3 or above still gives -1.
        if (sel0)
            res = 0;
        else if (sel1)
            res = 1;
        else if (sel2)
            res = 2;

        return res;
    }

    /**
     * Indica si al menos hay una carta seleccionada
     *
     * @return
     */
    public boolean hayCartaSeleccionada() {
        return sel0 || sel1 || sel2 || sel3 || sel4 || sel5 || sel6 || sel7 || sel8 || sel9;
    }

    /**
     * Devuelve true si la carta está seleccionada
     *
     * @param cual
     * @return
     */
    public boolean getCartaSeleccionada(int cual) {
        // Any index outside 0 to 9 falls through to false.
        return cual == 0 ? sel0 : cual == 1 ? sel1 : cual == 2 ? sel2 : cual == 3 ? sel3 :
                cual == 4 ? sel4 : cual == 5 ? sel5 : cual == 6 ? sel6 : cual == 7 ? sel7 :
                        cual == 8 ? sel8 : cual == 9 ? sel9 : false;
    }

    /**
     * Devuelve cuantas cartas están seleccionadas
     *
     * @return
     */
    public int numCartasSeleccionadas() {
        // Gives the same count as cuantasCartasSeleccionadas.
        int res = 0;
        if (sel0)
            res++;
        if (sel1)
            res++;
        if (sel2)
            res++;
        if (sel3)
            res++;
        if (sel4)
            res++;
        if (sel5)
            res++;
        if (sel6)
            res++;
        if (sel7)
            res++;
        if (sel8)
            res++;
        if (sel9)
            res++;
        return res;
    }

    /**
     * Indica cuántas cartas hay en la mano, no incluye las vacías.
     *
     * @return
     */
    public int numeroCartas() {
        int res = 0;
        // Every one of the ten mano slots must be non-null here, or equals throws.
        for (int i = 0; i < 10; i++)
            if (!mano[i].equals(" "))
                res++;
        return res;
    }

    /**
     * Indica cuántas cartas hay en juego, no incluye las vacías.
     *
     * @return
     */
    public int numeroEnJuego() {
        int res = 0;
        // Both " " and "-" count as empty here.
        for (int i = 0; i < 4; i++)
            if (!juego[i].equals(" ") && !juego[i].equals("-"))
                res++;
        return res;
    }

    public void setCartaSeleccionada(int cual, boolean valor) {
        // An index outside 0 to 9 matches no branch and changes nothing.
        if (cual == 0)
            sel0 = valor;
        else if (cual == 1)
            sel1 = valor;
        else if (cual == 2)
            sel2 = valor;
        else if (cual == 3)
            sel3 = valor;
        else if (cual == 4)
            sel4 = valor;
        else if (cual == 5)
            sel5 = valor;
        else if (cual == 6)
            sel6 = valor;
        else if (cual == 7)
            sel7 = valor;
        else if (cual == 8)
            sel8 = valor;
        else if (cual == 9)
            sel9 = valor;
    }

    public boolean puedeTirarCarta(String carta) {
        // Returns false for every card.
        return false;
    }

    public boolean puedeTirar() {
        // Returns false on every call; the four-argument puedeTirar does the real check.
        return false;
    }


    /**
     * Valor de ordenación que combina número y palo: el número se multiplica por un peso distinto para cada palo.
     */
    public int dameNumeroPalo(String carta) {
        // The weights keep suits apart: 12 times one weight stays below the next weight (12 < 100,
        // 1200 < 2000, 24000 < 30000), so the sort groups suit e, then o, b, c, and within a suit
        // uses plain number order. Example: "carta_7o" gives 7 * 100 = 700, "carta_12e" gives 12,
        // "carta_1b" gives 2000.
        int res;
        if (carta.equals(" ")) {
            res = 0;
        } else {
            int palo = damePalo(carta);
            if (palo == 0) {
                palo = 1;
            } else if (palo == 1) {
                palo = 100;
            } else if (palo == 2) {
                palo = 2000;
            } else if (palo == 3) {
                palo = 30000;
            }
            // Cuts the six-character prefix and the final suit letter, so "carta_10c" parses "10".
            res = Integer.parseInt(carta.substring("carta_".length(), carta.length() - 1)) * palo;
        }
        return res;
    }


    /**
     * @param carta
     * @return Devuelve el número de carta. 
     */
    public int dameNumero(String carta) {
        // Only the exact string " " gives 0; a prefixed blank or "-" leaves an empty substring,
        // and parseInt throws NumberFormatException.
        if (carta.equals(" "))
            return 0;
        else
            return Integer.parseInt(carta.substring("carta_".length(), carta.length() -1)); 
    }

    /**
     * Devuelve el palo de una carta.
     *
     * @param carta
     * @return
     */
    public int damePalo(String carta) {
        // Any last letter other than e, o or b gives 3, so a blank " " also reads as suit 3.
        return carta.charAt(carta.length() - 1) == 'e' ? 0 : carta.charAt(carta.length() - 1) == 'o' ? 1 : carta.charAt(carta.length() - 1) == 'b' ? 2 : 3;
    }

    /**
     * Moves blanks to the end of mano. The blank test on slot i is made once, so after the first
     * swap fills it, each later card keeps swapping into slot i; tracing [" ", A, B] gives [A, "
     * ", B], then [B, " ", A], then [B, A, " "]. Cards end up packed at the front, but not in
     * their earlier order.
     */
    public void ordenaCartasVacias() {
        for (int i = 0; i < 9; i++) {
            int x = i + 1;
            if (mano[i].equals(" ")) {
                while (x < 10) {
                    if (!mano[x].equals(" ")) {
                        intercambiaCartas(mano[i], mano[x], i, x);
                    }
                    x++;
                }
            }
        }
    }

      /**
       * Exchange sort on traduceNumero rank: each non-blank slot i is swapped with any later
       * non-blank card of lower rank, so it ends with the lowest rank left. Blank slots are
       * skipped on both sides and keep their positions. Example: "carta_1o" (rank 9) before
       * "carta_3e" (rank 8) is swapped, so the 3 comes first.
       */
      public void ordenaCartasNumero() {
        for (int i = 0; i < 9; i++) {
            int x = i + 1;
            if (!mano[i].equals(" ")) {
                while (x < 10) {
                    if (!mano[x].equals(" ")) {
                        if (traduceNumero(dameNumero(mano[i])) > traduceNumero(dameNumero(mano[x]))) {
                            intercambiaCartas(mano[i], mano[x], i, x);
                        }
                    }
                x++;
                }
            }
        }
    }
    
      /**
       * Same exchange sort as ordenaCartasNumero, keyed on dameNumeroPalo, so cards group by suit
       * and then by number.
       */
      public void ordenaCartasNumeroPalo() {
        for (int i = 0; i < 9; i++) {
            int x = i + 1;
            if (!mano[i].equals(" ")) {
                while (x < 10) {
                    if (!mano[x].equals(" ")) {
                        if (dameNumeroPalo(mano[i]) > dameNumeroPalo(mano[x])) {
                            intercambiaCartas(mano[i], mano[x], i, x);
                        }
                    }
                x++;
                }
            }
        }
    }
      
      /**
       * Swaps by index; cartaMenor must be the value at mano[numMenor], since it is written to
       * numMayor, and cartaMayor is not read.
       */
      public void intercambiaCartas(String cartaMenor, String cartaMayor, int numMenor, int numMayor) {
        String aux = cartaMenor;
        mano[numMenor] = mano[numMayor];
        mano[numMayor] = aux;
    }

    /**
     * Resets the whole deal and must come before barajaCartasInd and reparteCartas. imazo lists
     * numbers 1 to 7 and 10 to 12, each in suits e, o, b, c in turn, so index k has suit k % 4,
     * for example imazo[13] = "4o".
     */
    public void iniciaCartasInd() {
        ibazas = new ArrayList<>();
        ibazas.add(new ArrayList<String>());
        ibazas.add(new ArrayList<String>());
        ibazas.add(new ArrayList<String>());
        ibazas.add(new ArrayList<String>());
        icartas = new String[40];
        imazo = new String[40];
        imanos = new String[4][10];
        imazo[0] = "1e";
        imazo[1] = "1o";
        imazo[2] = "1b";
        imazo[3] = "1c";
        imazo[4] = "2e";
        imazo[5] = "2o";
        imazo[6] = "2b";
        imazo[7] = "2c";
        imazo[8] = "3e";
        imazo[9] = "3o";
        imazo[10] = "3b";
        imazo[11] = "3c";
        imazo[12] = "4e";
        imazo[13] = "4o";
        imazo[14] = "4b";
        imazo[15] = "4c";
        imazo[16] = "5e";
        imazo[17] = "5o";
        imazo[18] = "5b";
        imazo[19] = "5c";
        imazo[20] = "6e";
        imazo[21] = "6o";
        imazo[22] = "6b";
        imazo[23] = "6c";
        imazo[24] = "7e";
        imazo[25] = "7o";
        imazo[26] = "7b";
        imazo[27] = "7c";
        imazo[28] = "10e";
        imazo[29] = "10o";
        imazo[30] = "10b";
        imazo[31] = "10c";
        imazo[32] = "11e";
        imazo[33] = "11o";
        imazo[34] = "11b";
        imazo[35] = "11c";
        imazo[36] = "12e";
        imazo[37] = "12o";
        imazo[38] = "12b";
        imazo[39] = "12c";
        // These blanks are the empty slots that quedanHuecosInd and insertaCartaInd look for while
        // shuffling.
        icartas[0] = " ";
        icartas[1] = " ";
        icartas[2] = " ";
        icartas[3] = " ";
        icartas[4] = " ";
        icartas[5] = " ";
        icartas[6] = " ";
        icartas[7] = " ";
        icartas[8] = " ";
        icartas[9] = " ";
        icartas[10] = " ";
        icartas[11] = " ";
        icartas[12] = " ";
        icartas[13] = " ";
        icartas[14] = " ";
        icartas[15] = " ";
        icartas[16] = " ";
        icartas[17] = " ";
        icartas[18] = " ";
        icartas[19] = " ";
        icartas[20] = " ";
        icartas[21] = " ";
        icartas[22] = " ";
        icartas[23] = " ";
        icartas[24] = " ";
        icartas[25] = " ";
        icartas[26] = " ";
        icartas[27] = " ";
        icartas[28] = " ";
        icartas[29] = " ";
        icartas[30] = " ";
        icartas[31] = " ";
        icartas[32] = " ";
        icartas[33] = " ";
        icartas[34] = " ";
        icartas[35] = " ";
        icartas[36] = " ";
        icartas[37] = " ";
        icartas[38] = " ";
        icartas[39] = " ";
        // Hands start blank, so counting methods treat every slot as empty until reparteCartas
        // fills them.
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 10; j++)
                imanos[i][j] = " ";
    }

    public void barajaCartasInd() {
        // Sirve para barajar todas las cartas
        int min = 0;
        // The bounds give nextInt(40), so each draw is a deck index from 0 to 39.
        int max = 39;
        // Rejection sampling: indices already placed are redrawn, and the loop ends once all 40
        // distinct values are stored, so icartas becomes a permutation of "0" to "39" as text.
        while (quedanHuecosInd()) {
            Random random = new Random();
            int alea = random.nextInt(max - min + 1) + min;

            if (!yaEstaCartaInd(alea)) {
                insertaCartaInd(alea);
            }
        }
    }


    /**
     * Player p gets shuffle positions 10p to 10p+9 mapped through imazo. Example: icartas[0] =
     * "13" puts imazo[13] = "4o" in imanos[0][0].
     */
    public void reparteCartas() {

        int i;
        for (i = 0; i < 10; i++) {
            imanos[0][i] = imazo[Integer.parseInt(icartas[i])];
        }
        int x = 0;
        i = 10;
        while (i < 20) {
            imanos[1][x] = imazo[Integer.parseInt(icartas[i])];
            i++;
            x++;
        }

        x = 0;
        i = 20;
        while (i < 30) {
            imanos[2][x] = imazo[Integer.parseInt(icartas[i])];
            i++;
            x++;
        }

        x = 0;
        i = 30;
        while (i < 40) {
            imanos[3][x] = imazo[Integer.parseInt(icartas[i])];
            i++;
            x++;
        }
        // All 40 cards are now dealt, so the deal index points past the end of icartas.
        indiceActual = 40;
    }

    /**
     * For players 0 to 3 in turn, the first "-" among hand slots 0 to 2 gets the card at
     * icartas[indiceActual]. The count and index advance even when no "-" is found, so that drawn
     * index is consumed unused. Four indices are read, so indiceActual must be at most 36 on
     * entry.
     */
    public void reparteMasCartas() {
        boolean enc = false;
        for (int i = 0; i < 3 && !enc; i++) {
            if (imanos[0][i].equals("-")) {
                imanos[0][i] = imazo[Integer.parseInt(icartas[indiceActual])];
                enc = true;
            }
        }
        manos[0]++;
        indiceActual++;
        enc = false;

        for (int i = 0; i < 3 && !enc; i++) {
            if (imanos[1][i].equals("-")) {
                imanos[1][i] = imazo[Integer.parseInt(icartas[indiceActual])];
                enc = true;
            }
        }
        manos[1]++;
        indiceActual++;
        enc = false;

        for (int i = 0; i < 3 && !enc; i++) {
            if (imanos[2][i].equals("-")) {
                imanos[2][i] = imazo[Integer.parseInt(icartas[indiceActual])];
                enc = true;
            }
        }
        manos[2]++;
        indiceActual++;
        enc = false;

        for (int i = 0; i < 3 && !enc; i++) {
            if (imanos[3][i].equals("-")) {
                imanos[3][i] = imazo[Integer.parseInt(icartas[indiceActual])];
                enc = true;
            }
        }
        manos[3]++;
        indiceActual++;

    }

    public void insertaCartaInd(int carta) {
        for (int i = 0; i < 40; i++) {
            if (icartas[i].equals(" ")) {
                icartas[i] = "" + carta;
                // Setting i to 40 ends the loop, so only the first blank slot is filled.
                i = 40;
            }
        }
    }

    public boolean yaEstaCartaInd(int carta) {
        boolean res = false;
        for (int i = 0; i < 40 && !res; i++) {
            // Compares decimal text, so the value must be stored exactly as insertaCartaInd writes
            // it.
            if (icartas[i].equals("" + carta)) {
                res = true;
            }
        }
        return res;
    }

    public boolean quedanHuecosInd() {
        boolean res = false;
        for (int i = 0; i < 40 && !res; i++) {
            if (icartas[i].equals(" ")) {
                res = true;
            }
        }
        return res;
    }

    /**
     * The parameter hides the field mano; it scans a bare-name hand and gives -1 when "5o" is
     * absent.
     */
    public int posicionCincoOrosInd(String[] mano) {
        int res = -1;
        for (int i = 0; i < 10 && res == -1; i++) {
            if (mano[i].equals("5o")) {
                res = i;
            }
        }
        return res;
    }

    /**
     * Gives the lowest player index holding "5o", or -1 if none; after reparteCartas every deck
     * card sits in some hand.
     */
    public int quienEmpiezaInd() {
        int res = -1;
        for (int i = 0; i < 4 && res == -1; i++) {
            if (posicionCincoOrosInd(imanos[i]) != -1) {
                res = i;
            }
        }
        return res;
    }

    /**
     * juego holds the four cards in play order starting at player mano; max tracks the best
     * position so far, and ties keep the earlier card. Example: juego =
     * ["carta_3o","carta_1o","carta_12e","carta_2c"], triunfo 3, inicial 1, mano 2: the 1o beats
     * the 3o (rank 10 > 9), the 12e neither trumps nor follows, the 2c is trump, so max is 3 and
     * the result is (2 + 3) % 4 = 1.
     */
    public int quienGanaBaza(int mano, int triunfo, int inicial) {
        int max = 0;
        for (int i = 1; i < 4; i++) {
            // Two trumps are compared by traduceNumeroInd rank.
            if (damePalo(juego[i]) == triunfo && damePalo(juego[max]) == triunfo) {
                if (traduceNumeroInd(dameNumero(juego[i])) > traduceNumeroInd(dameNumero(juego[max])))
                    max = i;
            } else if (damePalo(juego[i]) != triunfo && damePalo(juego[max]) != triunfo) {
                // With no trump involved, two lead-suit cards are compared by rank.
                if (damePalo(juego[i]) == inicial && damePalo(juego[max]) == inicial) {
                    if (traduceNumeroInd(dameNumero(juego[i])) > traduceNumeroInd(dameNumero(juego[max])))
                        max = i;
                } else if (damePalo(juego[i]) == inicial || damePalo(juego[max]) == inicial) {
                    if (damePalo(juego[i]) == inicial) {
                        max = i;
                    }
                }
            } else {
                // Mixed case: exactly one card is trump, and that card wins.
                if (damePalo(juego[i]) == triunfo) {
                    max = i;
                }
            }
        }
        // Turns the position within juego back into an absolute player index.
        return (mano + max) % 4;
    }

    public void quitaTodasJuego() {
        // Only the first four slots are blanked, even when juego has grown to 12.
        for (int i = 0; i < 4; i++)
            juego[i] = " ";
    }

    /**
     * Only hand slots 0 to 2 are examined, and palo -1 always gives false.
     */
    public boolean tieneDePaloInd(int palo, int quien) {
        boolean res = false;
        if (palo == -1)
            return res;
        for (int i = 0; i < 3; i++) {
            if (!imanos[quien][i].equals(" ") && !imanos[quien][i].equals("-"))
                if (damePalo(imanos[quien][i]) == palo)
                    res = true;
        }
        return res;
    }

    /**
     * Gives the last of slots 0 to 2 with that suit, and 0 when none matches, which looks the same
     * as a match in slot 0.
     */
    public int dameDePaloInd(int palo, int quien) {
        int res = 0;
        for (int i = 0; i < 3; i++) {
            if (!imanos[quien][i].equals(" ") && !imanos[quien][i].equals("-"))
                if (damePalo(imanos[quien][i]) == palo)
                    res = i;
        }
        return res;
    }

    /**
     * Reads the field mano, the human hand; quien does not affect the result.
     */
    public boolean tieneDePalo(int palo, int quien) {
        boolean res = false;
        if (palo == -1)
            return res;
        for (int i = 0; i < 3; i++) {
            if (!mano[i].equals(" ") && !mano[i].equals("-"))
                if (damePalo(mano[i]) == palo)
                    res = true;
        }
        return res;
    }

    /**
     * Like dameDePaloInd but over the field mano; quien is unused.
     */
    public int dameDePalo(int palo, int quien) {
        int res = 0;
        for (int i = 0; i < 3; i++) {
            if (!mano[i].equals(" ") && !mano[i].equals("-"))
                if (damePalo(mano[i]) == palo)
                    res = i;
        }
        return res;
    }

    /**
     * Trick rank: 2 to 1, 4 to 2, 5 to 3, 6 to 4, 7 to 5, 10 to 6, 11 to 7, 3 to 9, 1 to 10; 0 (a
     * blank) gives -1 and 12 or any other number gives 8.
     */
    public static int traduceNumeroInd(int cual) {
        int res;
        if (cual == 0) {
            res = -1;
        } else {
            if (cual == 1) {
                res = 10;
            } else if (cual == 2) {
                res = 1;
            } else if (cual == 3) {
                res = 9;
            } else if (cual == 4) {
                res = 2;
            } else if (cual == 5) {
                res = 3;
            } else if (cual == 6) {
                res = 4;
            } else if (cual == 7) {
                res = 5;
            } else if (cual == 10) {
                res = 6;
            } else {
                res = cual == 11 ? 7 : 8;
            }
        }

        return res;
    }

    // Esto a una baza
    public void actualizaJuegoInd(String carta) {
        // The slot is the count of filled entries, so filled slots must be contiguous from 0 and
        // fewer than four, or this writes past the array end.
        juego[numeroEnJuego()] = carta;
    }


    /**
     * carta is a bare name: matching hand slots 0 to 2 become "-". For player 0, the human, the
     * display hand slot holding the prefixed form is blanked too.
     */
    public void actualizaManoInd(String carta, int id_jug) {
        for (int i = 0; i < 3; i++) {
            if (imanos[id_jug][i].equals(carta))
                imanos[id_jug][i] = "-";
        }
        if (id_jug == 0) {
            for (int i = 0; i < 3; i++) {
                if (!mano[i].equals(" ") && mano[i].substring("carta_".length()).equals(carta))
                    mano[i] = " "; //Si el jugador es nos nosotros tambien quitamos de nuestra mano
            }

        }
    }

    /**
     * Builds a new 12-slot juego holding, packed at the front, every non-blank card not in
     * cartasBaza; "-" entries are kept. Example: ["5o","7o","1e"," "] with cartasBaza ["7o"] gives
     * ["5o","1e"] followed by ten blanks.
     */
    public void actualizaJuegoQuitaBaza(ArrayList<String> cartasBaza) {
        String[] aux = new String[12];
        for (int i = 0; i < 12; i++)
            aux[i] = " ";
        int cont = 0;
        for (int i = 0; i < juego.length; i++)
            if (!juego[i].equals(" "))
                if (!estaEnBaza(juego[i], cartasBaza)) {
                    aux[cont] = juego[i];
                    cont++;
                }
        juego = aux;
    }

    public boolean estaEnBaza(String carta, ArrayList<String> cartasBaza) {
        boolean res = false;
        for (int j = 0; j < cartasBaza.size() && !res; j++)
            if (cartasBaza.get(j).equals(carta))
                res = true;
        return res;
    }

    /**
     * Counts real cards over all ten slots, skipping both " " and "-".
     */
    public int numeroCartasInd(int id_jug) {
        int res = 0;
        for (int i = 0; i < 10; i++)
            if (!imanos[id_jug][i].equals("-") && !imanos[id_jug][i].equals(" "))
                res++;
        return res;
    }

    /**
     * Sums the cards still held by the other three players. Example: they hold 3, 0 and 5 cards,
     * giving 8.
     */
    public int puntosGanaInd(int id_jug) {
        int cont = 0;
        for (int i = 0; i < 4; i++) {
            if (i != id_jug) {
                cont += numeroCartasInd(i);
            }
        }
        return cont;
    }

    /**
     * Entries equal to "-" in the player's pile are not counted.
     */
    public int numeroBazasInd(int id_jug) {
        int res = 0;
        for (int i = 0; i < ibazas.get(id_jug).size(); i++)
            if (!ibazas.get(id_jug).get(i).equals("-"))
                res++;
        return res;
    }

    /**
     * Appends to the stored list in place; the set call writes back that same list object.
     */
    public void guardaBazas(ArrayList<String> cartasBaza, int id_jug) {
        ArrayList<String> baza = ibazas.get(id_jug);
        for (int i = 0; i < cartasBaza.size(); i++) {
            baza.add(cartasBaza.get(i));
        }
        ibazas.set(id_jug, baza);
    }

    /**
     * Copies only the first four entries, so cartas must have at least four.
     */
    public void setEnJuego(String[] cartas) {
        juego = new String[4];
        for (int i = 0; i < 4; i++) {
            juego[i] = cartas[i];
        }
    }

    /**
     * The local mano is the same array object as imanos[quien], so slot j is already blank when
     * the inner search runs, which clears only a second slot with the same name. Each played card
     * found lowers manos[quien] by one; blank entries in jugada never match.
     */
    public void quitaCartasJugada(int quien, String[] jugada) {
        int cont = 0;
        String[] mano = imanos[quien];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 10; j++) {
                if (!mano[j].equals(" ")) {
                    if (mano[j].equals(jugada[i])) {
                        mano[j] = " ";
                        cont++;
                        boolean enc = false;
                        for (int x = 0; x < 10 && !enc; x++) {
                            if (imanos[quien][x].equals(jugada[i])) {
                                enc = true;
                                imanos[quien][x] = " ";
                            }
                        }
                    }
                }
            }
        }
        manos[quien] -= cont;
    }

    /**
     * Plays the largest group of 2s held: all four, else three, else two. With at most one 2 it
     * plays just "2o", which assumes this player holds the 2o, as quienEmpiezaInicial picks.
     */
    public String[] jugadaInicial(int quien) {
        String[] jugada = new String[4];
        for (int i = 0; i < 4; i++) {
            jugada[i] = " ";
        }
        if (tienePar(imanos[quien], 2, 4)) {
            jugada = damePar(imanos[quien], 2, 4);
        } else if (tienePar(imanos[quien], 2, 3)) {
            jugada = damePar(imanos[quien], 2, 3);
        } else if (tienePar(imanos[quien], 2, 2)) {
            jugada = damePar(imanos[quien], 2, 2);
        } else {

            jugada[0] = "2o";
        }
        return jugada;
    }


    /**
     * Counts real cards of that number across all ten slots; cuantos 0 or below is always
     * satisfied.
     */
    public boolean tienePar(String[] mano, int carta, int cuantos) {
        boolean res = false;
        int cont = 0;
        for (int i = 0; i < 10; i++) {
            if (!mano[i].equals(" ") && !mano[i].equals("-")) {
                if (carta == dameNumero("carta_" + mano[i])) {
                    cont++;
                }
            }
        }
        if (cont >= cuantos)
            res = true;
        return res;
    }

    /**
     * Copies the first cuantos matching cards in slot order into a four-slot play padded with " ".
     */
    public String[] damePar(String[] mano, int carta, int cuantos) {
        int cont = 0;
        String[] jugada = new String[4];
        for (int i = 0; i < 4; i++) {
            jugada[i] = " ";
        }
        for (int x = 0; x < 10 && cont < cuantos; x++) {
            if (!mano[x].equals(" ") && !mano[x].equals("-")) {
                if (carta == dameNumero("carta_" + mano[x])) {
                    jugada[cont] = mano[x];
                    cont++;
                }
            }
        }
        return jugada;
    }

    /**
     * Walks numbers from lowest to highest rank via traduceCarta and plays every copy of the first
     * number held, since the 4-3-2-1 cascade picks the largest count available. Example: a hand
     * with 4e, 4o and 10c has no 2, so it returns ["4e","4o"," "," "]. An empty hand gives four
     * blanks.
     */
    public String[] jugadaEmpieza(int quien) {
        boolean enc = false;
        String[] cartas = new String[4];
        for (int i = 0; i < 4; i++) {
            cartas[i] = " ";
        }
        for (int i = 0; i < 10 && !enc; i++) {
            int numero = traduceCarta(i);
            if (tienePar(imanos[quien], numero, 4)) {
                cartas = damePar(imanos[quien], numero, 4);
                enc = true;
            } else if (tienePar(imanos[quien], numero, 3)) {
                cartas = damePar(imanos[quien], numero, 3);
                enc = true;
            } else if (tienePar(imanos[quien], numero, 2)) {
                cartas = damePar(imanos[quien], numero, 2);
                enc = true;
            } else if (tienePar(imanos[quien], numero, 1)) {
                cartas = damePar(imanos[quien], numero, 1);
                enc = true;
            }
        }
        return cartas;
    }

    /**
     * Inverse of traduceNumero: positions 0 to 9 give 2,4,5,6,7,10,11,12,3,1, and any other input
     * gives 1.
     */
    public int traduceCarta(int cual) {
        return cual == 0 ? 2 : cual == 1 ? 4 : cual == 2 ? 5 : cual == 3 ?
                6 : cual == 4 ? 7 : cual == 5 ? 10 : cual == 6 ? 11 :
                cual == 7 ? 12 : cual == 8 ? 3 : 1;
    }

    public int getNumeroCartasEnJuego() {
        // Gives the number of the bare card in juego[0], or 0 when that slot is " " or "-".
        return !juego[0].equals(" ") && !juego[0].equals("-") ? dameNumero("carta_" + juego[0]) : 0;
    }

    /**
     * Group-play rank from 0 for a 2 up to 8 for a 3; 1 and any other value, including 0, give 9.
     */
    public int traduceNumero(int cual) {
        return cual == 2 ? 0 : cual == 4 ? 1 : cual == 5 ? 2 : cual == 6 ?
                3 : cual == 7 ? 4 : cual == 10 ? 5 : cual == 11 ? 6 :
                cual == 12 ? 7 : cual == 3 ? 8 : 9;
    }

    /**
     * Steps one rank up; 1 and any other value give 0, which ends the loops in puedeIr and
     * jugadaRonda. Example chain: 12, 3, 1, 0.
     */
    public int siguiente(int carta) {
        int res;
        if (carta == 2)
            res = 4;
        else if (carta == 4)
            res = 5;
        else if (carta == 5)
            res = 6;
        else if (carta == 6)
            res = 7;
        else if (carta == 7)
            res = 10;
        else if (carta == 10)
            res = 11;
        else if (carta == 11)
            res = 12;
        else if (carta == 12)
            res = 3;
        else if (carta == 3)
            res = 1;
        else
            res = 0;
        return res;
    }

    /**
     * With igualar 0, a top-ranked or unknown cuales is refused outright. Otherwise it is true
     * when some number from cuales upward, cuales included, has at least cuantos copies in the
     * hand. A cuales of 0 never enters the loop.
     */
    public boolean puedeIr(int quien, int cuantos, int cuales, int igualar) {
        boolean enc = false;
        int aux = cuales;
        String[] mano = imanos[quien];
        if (igualar == 0 && traduceNumero(cuales) == 9) {
            enc = false;
        } else {
            while (!enc && aux != 0) {
                if (tienePar(mano, aux, cuantos)) {
                    enc = true;
                }
                aux = siguiente(aux);
            }
        }
        return enc;
    }

    /**
     * Holds back only when cuales is 12, 3 or 1, the player has more than three cards, and the
     * draw from 0 to 7 is even, which is 4 of 8 values, so one half of such cases; cuantos does
     * not affect the result.
     */
    public boolean decideTirar(int quien, int cuantos, int cuales) {
        boolean res = true;
        int min = 0;
        int max = 7;
        Random random = new Random();
        int alea = random.nextInt(max - min + 1) + min;
        if ((cuales == 12 || cuales == 3 || cuales == 1) && numeroCartasInd(quien) > 3 && alea % 2 == 0) {
            res = false;
        }
        return res;
    }

    /**
     * Same upward walk as puedeIr but returns the first qualifying group of exactly cuantos cards,
     * or four blanks; igualar is not checked here.
     */
    public String[] jugadaRonda(int quien, int cuantos, int cuales) {
        String[] jugada = new String[4];
        for (int i = 0; i < 4; i++) {
            jugada[i] = " ";
        }
        boolean enc = false;
        String[] mano = imanos[quien];
        int aux = cuales;
        while (!enc && aux != 0) {
            if (tienePar(mano, aux, cuantos)) {
                jugada = damePar(mano, aux, cuantos);
                enc = true;
            }
            aux = siguiente(aux);
        }
        return jugada;
    }

    /**
     * Flag k reads imanos[0][k] directly, with no mapping through mano as in
     * getCartasSeleccionada; more than four flags set would overflow the four-slot play.
     */
    public String[] getJugadaSeleccionada() {
        String[] jugada = new String[4];
        String[] mano = imanos[0];
        for (int i = 0; i < 4; i++) {
            jugada[i] = " ";
        }
        int cont = 0;
        if (sel0) {
            jugada[cont] = mano[0];
            cont++;
        }
        if (sel1) {
            jugada[cont] = mano[1];
            cont++;
        }
        if (sel2) {
            jugada[cont] = mano[2];
            cont++;
        }
        if (sel3) {
            jugada[cont] = mano[3];
            cont++;
        }
        if (sel4) {
            jugada[cont] = mano[4];
            cont++;
        }
        if (sel5) {
            jugada[cont] = mano[5];
            cont++;
        }
        if (sel6) {
            jugada[cont] = mano[6];
            cont++;
        }
        if (sel7) {
            jugada[cont] = mano[7];
            cont++;
        }
        if (sel8) {
            jugada[cont] = mano[8];
            cont++;
        }
        if (sel9) {
            jugada[cont] = mano[9];
            cont++;
        }
        return jugada;
    }

    /**
     * For each set flag k, strips the prefix from mano[k] and stores the first imanos[0] index
     * with that bare name, in flag order; unused entries stay -1. A selected mano slot holding " "
     * is too short for the substring and throws, and more than four flags overflow the array.
     */
    public int[] getCartasSeleccionada() {
        int[] seleccionadas = new int[4];
        for (int i = 0; i < 4; i++)
            seleccionadas[i] = -1;
        int cont = 0;
        if (sel0) {
            int pos = 0;
            boolean enc = false;
            for (int i = 0; i < 10 && !enc; i++) {
                if (imanos[0][i].equals(mano[pos].substring("carta_".length()))) {
                    enc = true;
                    seleccionadas[cont] = i;
                    cont++;
                }
            }
        }
        if (sel1) {
            int pos = 1;
            boolean enc = false;
            for (int i = 0; i < 10 && !enc; i++) {
                if (imanos[0][i].equals(mano[pos].substring("carta_".length()))) {
                    enc = true;
                    seleccionadas[cont] = i;
                    cont++;
                }
            }
        }
        if (sel2) {
            int pos = 2;
            boolean enc = false;
            for (int i = 0; i < 10 && !enc; i++) {
                if (imanos[0][i].equals(mano[pos].substring("carta_".length()))) {
                    enc = true;
                    seleccionadas[cont] = i;
                    cont++;
                }
            }
        }
        if (sel3) {
            int pos = 3;
            boolean enc = false;
            for (int i = 0; i < 10 && !enc; i++) {
                if (imanos[0][i].equals(mano[pos].substring("carta_".length()))) {
                    enc = true;
                    seleccionadas[cont] = i;
                    cont++;
                }
            }
        }
        if (sel4) {
            int pos = 4;
            boolean enc = false;
            for (int i = 0; i < 10 && !enc; i++) {
                if (imanos[0][i].equals(mano[pos].substring("carta_".length()))) {
                    enc = true;
                    seleccionadas[cont] = i;
                    cont++;
                }
            }
        }
        if (sel5) {
            int pos = 5;
            boolean enc = false;
            for (int i = 0; i < 10 && !enc; i++) {
                if (imanos[0][i].equals(mano[pos].substring("carta_".length()))) {
                    enc = true;
                    seleccionadas[cont] = i;
                    cont++;
                }
            }
        }
        if (sel6) {
            int pos = 6;
            boolean enc = false;
            for (int i = 0; i < 10 && !enc; i++) {
                if (imanos[0][i].equals(mano[pos].substring("carta_".length()))) {
                    enc = true;
                    seleccionadas[cont] = i;
                    cont++;
                }
            }
        }
        if (sel7) {
            int pos = 7;
            boolean enc = false;
            for (int i = 0; i < 10 && !enc; i++) {
                if (imanos[0][i].equals(mano[pos].substring("carta_".length()))) {
                    enc = true;
                    seleccionadas[cont] = i;
                    cont++;
                }
            }
        }
        if (sel8) {
            int pos = 8;
            boolean enc = false;
            for (int i = 0; i < 10 && !enc; i++) {
                if (imanos[0][i].equals(mano[pos].substring("carta_".length()))) {
                    enc = true;
                    seleccionadas[cont] = i;
                    cont++;
                }
            }
        }
        if (sel9) {
            int pos = 9;
            boolean enc = false;
            for (int i = 0; i < 10 && !enc; i++) {
                if (imanos[0][i].equals(mano[pos].substring("carta_".length()))) {
                    enc = true;
                    seleccionadas[cont] = i;
                    cont++;
                }
            }
        }
        return seleccionadas;
    }


    /**
     * True only when all non-blank cards share one number and one of them is "2o"; an all-blank
     * play gives false.
     */
    public boolean puedeTirarInicial(String[] jugada) {
        boolean enc = false;
        if (mismoNumero(jugada)) {
            for (int i = 0; i < 4; i++)
                if (jugada[i].equals("2o"))
                    enc = true;
            return enc;
        } else
            return enc;
    }

    /**
     * The outer loop stops after the first player found; if no one holds "2o", 0 is returned.
     */
    public int quienEmpiezaInicial() { //Devuelve la posicion del jugador (0, 1, 2, 3)!
        int res = 0;
        boolean enc = false;
        for (int i = 0; i < 4 && !enc; i++) {
            for (int x = 0; x < 10; x++)
                if (imanos[i][x].equals("2o")) {
                    res = i;
                    enc = true;
                }
        }
        return res;
    }

    /**
     * Blank entries are skipped, so an all-blank play counts as matching; any other non-card
     * string such as "-" makes dameNumero throw.
     */
    public boolean mismoNumero(String[] jugada) {
        boolean enc = true;
        int numero = -1;
        for (int i = 0; i < 4 && enc; i++)
            if (!jugada[i].equals(" "))
                if (numero == -1)
                    numero = dameNumero("carta_" + jugada[i]);
                else if (numero != dameNumero("carta_" + jugada[i]))
                    enc = false;

        return enc;
    }


    /**
     * Same answer as getCartaSeleccionada for every index.
     */
    public boolean estaSeleccionada(int cual) {
        boolean res = false;
        if (cual == 0 && sel0)
            res = true;
        else if (cual == 1 && sel1)
            res = true;
        else if (cual == 2 && sel2)
            res = true;
        else if (cual == 3 && sel3)
            res = true;
        else if (cual == 4 && sel4)
            res = true;
        else if (cual == 5 && sel5)
            res = true;
        else if (cual == 6 && sel6)
            res = true;
        else if (cual == 7 && sel7)
            res = true;
        else if (cual == 8 && sel8)
            res = true;
        else if (cual == 9 && sel9)
            res = true;
        return res;
    }

    /**
     * Legal when the play is one non-blank number whose rank is at least that of cuales and the
     * count of selected flags, not of cards in jugada, equals cuantos. Example: cuales 7 (rank 4),
     * jugada ["10o","10c"," "," "], two flags set, cuantos 2: rank 5 is at least 4, so true.
     */
    public boolean puedeTirar(String[] jugada, int cuantos, int cuales, int igualar) {
        boolean enc = false;
        if (!mismoNumero(jugada) || jugada[0].equals(" "))
            enc = false;
        else if (igualar == 0 && traduceNumero(cuales) == 9) {
            enc = false;
        } else if ((traduceNumero(dameNumero("carta_" + jugada[0]))) >= traduceNumero(cuales) && cuantasCartasSeleccionadas() == cuantos) {
            enc = true;
        }
        return enc;
    }

    public int cuantasCartasSeleccionadas() {
        int cont = 0;
        if (sel0)
            cont++;
        if (sel1)
            cont++;
        if (sel2)
            cont++;
        if (sel3)
            cont++;
        if (sel4)
            cont++;
        if (sel5)
            cont++;
        if (sel6)
            cont++;
        if (sel7)
            cont++;
        if (sel8)
            cont++;
        if (sel9)
            cont++;
        return cont;
    }

    /**
     * Returns indices into imanos[quien] of the lowest-ranked one or two cards among slots 0 to 9;
     * any cuantas other than 1 means two. All ten slots must hold cards, because " " or "-" fails
     * to parse. Starting at 9 means a 1 is never picked, and 0 is returned when nothing ranks
     * lower.
     */
    public int[] damePeores(int cuantas, int quien) {
        int[] sel = new int[4];
        if (cuantas == 1) {
            int min = 9;
            int res = 0;
            for (int i = 0; i < 10; i++) {
                if (traduceNumero(dameNumero("carta_" + imanos[quien][i])) < min) {
                    min = traduceNumero(dameNumero("carta_" + imanos[quien][i]));
                    res = i;
                }
            }
            sel[0] = res;
        } else {
            int min0 = 9;
            int min1 = 9;
            int res0 = 0;
            int res1 = 0;
            for (int i = 0; i < 10; i++) {
                if (traduceNumero(dameNumero("carta_" + imanos[quien][i])) < min0) {
                    // The displaced minimum moves to second place only when it is below min1;
                    // before any card is seen both are 9, so nothing moves. Example: ranks 5 then
                    // 3 end with res0 on the 3 and res1 on the 5.
                    if (min0 < min1) {
                        min1 = min0;
                        res1 = res0;
                    }
                    min0 = traduceNumero(dameNumero("carta_" + imanos[quien][i]));
                    res0 = i;
                } else if (traduceNumero(dameNumero("carta_" + imanos[quien][i])) < min1) {
                    min1 = traduceNumero(dameNumero("carta_" + imanos[quien][i]));
                    res1 = i;
                }
            }
            sel[0] = res0;
            sel[1] = res1;
        }
        return sel;
    }

    /**
     * Mirror of damePeores for the highest ranks: max starts at 0, so a 2 (rank 0) is never chosen
     * and 0 is returned when nothing ranks higher. Ties keep the earliest slot, and every one of
     * the ten slots must hold a real card, because " " or "-" fails to parse.
     */
    public int[] dameMejores(int cuantas, int quien) {
        int[] sel = new int[4];
        if (cuantas == 1) {
            int max = 0;
            int res = 0;
            for (int i = 0; i < 10; i++) {
                if (traduceNumero(dameNumero("carta_" + imanos[quien][i])) > max) {
                    max = traduceNumero(dameNumero("carta_" + imanos[quien][i]));
                    res = i;
                }
            }
            sel[0] = res;
        } else {
            int max0 = 0;
            int max1 = 0;
            int res0 = 0;
            int res1 = 0;
            for (int i = 0; i < 10; i++) {
                if (traduceNumero(dameNumero("carta_" + imanos[quien][i])) > max0) {
                    // The displaced maximum drops to second place only when it exceeds max1,
                    // mirroring the minimum case.
                    if (max0 > max1) {
                        max1 = max0;
                        res1 = res0;
                    }
                    max0 = traduceNumero(dameNumero("carta_" + imanos[quien][i]));
                    res0 = i;
                } else if (traduceNumero(dameNumero("carta_" + imanos[quien][i])) > max1) {
                    max1 = traduceNumero(dameNumero("carta_" + imanos[quien][i]));
                    res1 = i;
                }
            }
            sel[0] = res0;
            sel[1] = res1;
        }
        return sel;
    }
}
