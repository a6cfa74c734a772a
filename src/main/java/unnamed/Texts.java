/*
 * Czech user-interface strings for the function-graph program: menu labels, description text, the
 * key legend and credits. All fields are public and static, and the static initializer builds the
 * arrays from the label fields when the class loads. menuItems stores the label values as they are
 * at that moment, so reassigning a label field later does not change the menu array.
 */
package unnamed;

public class Texts{
    /**
     * Menu order is continue, first and second equation, zoom, interval, description, controls,
     * about, exit; code indexing this array depends on that order.
     */
    public static String[] menuItems;
    public static String[] helpText;
    public static String[] controlsText;
    public static String[] credits;
    
    //Labely
    public static String descriptionMenu="Popis programu";
    public static String controls="Ovládání";
    public static String aboutMenu="O programu";
    public static String exitMenu="Konec";
    public static String continueMenu="Pokračovat";
    public static String backMenu="Zpět";
    public static String error="Chyba";
    public static String ok="OK";
    public static String cancel="Zrušit";
    public static String equation1="1.rovnice";
    public static String equation2="2.rovnice";
    public static String fxPrefix="f(x)=";
    public static String zoomLabel="Rozlišení";
    /**
     * Same text as zoomLabel; this field is the one placed into menuItems.
     */
    public static String zoom="Rozlišení";
    public static String parseError="Chyba při rozboru rovnice";
    public static String function="funkce";
    public static String parsing="Probíhá rozbor rovnice";
    public static String loadingHelp="Načítání návodu...";
    public static String lowerBound="Dolní mez";
    public static String upperBound="Horní mez";
    public static String interval="Interval";
    
    static{
        // Initialized here rather than at declaration so the label fields above are already set
        // when the array is built.
        menuItems=new String[]{continueMenu,equation1,equation2,zoom,interval,descriptionMenu,controls,aboutMenu,exitMenu};
        helpText=
        new String[]{"GraphMaker je program pro kreslení grafů funkcí (až dvou funkcí najednou).",
                    "",
                    "V menu vyberte položku '1.rovnice' a zadejte rovnici prvni funkce. Znaky, které můžete používat(spolu s jejich významem), naleznete v 'Ovládání'. Graf není naprosto přesný(obzvlášt pokud se jedná o exponenciální/logaritmické funkce), proto ho berte s rezervou.",
                    "",
                    "V menu lze také nastavit rozlišení(=zoom) a interval(ve kterém se budete moct pohybovat)."
                    };
        // Lines for the controls screen: movement keys for the graph view, then for each keypad
        // key the characters it enters while typing an equation, then sample equations using the
        // one-letter symbols.
        controlsText=
        new String[]{
                "Ovládání:",
                "4/6/8/2 se pohyb v soustavě souřadné.",
                "1/3 změna rychlosti posunu.",
                "7/9 rychlý posun vlevo/vpravo",
                "0 návrat do počátku souřadnic",
                "* vykreslení jen prvního grafu.",
                "# vykreslení obou grafů.",
                "",
                "Při zadávání rovnic:",
                "# - mazání",
                "* - 'xeP' (x neznámá, e Eulerovo číslo, P pí)",
                "0 - '0.'",
                "1 - '1+'",
                "2 - '2-'",
                "3 - '3*'",
                "4 - '4/'",
                "5 - '5('",
                "6 - '6)'",
                "7 - '7|'",
                "8 - '8@sc' (@ druhá odmocnina, s sinus, c cosinus)",
                "9 - '9^L' (^ mocnina-binární operátor, L přirozený logaritmus)",
                "",
                "Příklady rovnic funkcí:",
                "@x = odmocnina z x",
                "sx = sinus x",
                "3^x = 3 na xtou",
                "x^3 = x na 3ti",
                "e^x = e na xtou",
                "c(x^2-1) = cosinus(x na druhou minus 1)",
                "L(e^x) = ln(e na xtou)",
                };
        // Three credit lines: a heading, the author and a web address.
        credits=
        new String[]{"Programoval:",
                    "Jan <Coder> Novák",
                    "author.example"};
                }
}
