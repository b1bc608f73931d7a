/*
 * Supplies user-facing NFC scanning texts, keyed by NfcScanState, for one language code.
 * getMessages builds all twelve language maps from literals on each call, stores them in the
 * shared static messagesByLanguage under their codes, and returns the map for the requested code,
 * or the English map when the code is not a key. Each language map holds an entry for each of the
 * nine NfcScanState constants, so a lookup by state in a returned map is never null. The class is
 * abstract and has only static members, so it is used without an instance.
 */
package app.nfc.text;

import app.runtime.ArgChecks;

import java.util.HashMap;

public abstract class NfcMessages {

    /**
     * Created empty. Each getMessages call puts twelve entries, replacing the maps stored by the
     * previous call with new objects, while holders of an earlier map keep that old object. Keys
     * are compared as exact, case-sensitive strings.
     */
    public static final HashMap<String, HashMap<NfcScanState, String> > messagesByLanguage = new HashMap<>();

    /**
     * Returns the texts for one language code, and the code must not be null. Matching is exact:
     * "pt-BR" finds its own entry, while "de-AT", "pt_BR" or "EN" are not keys and yield the
     * English map.
     */
    public static HashMap<NfcScanState, String> getMessages(String language) {
        // The code is checked before any map is built; the string "languageCode" is passed
        // alongside it as a label and differs from the parameter name language.
        ArgChecks.checkParameterNotNull(language, "languageCode");

        // Fresh maps are allocated on every call, so mutating a returned map changes only that
        // call's copy, and the next call rebuilds the table from these literals.
        HashMap<NfcScanState, String> enUS = new HashMap<>();
        HashMap<NfcScanState, String> deDE = new HashMap<>();
        HashMap<NfcScanState, String> esES = new HashMap<>();
        HashMap<NfcScanState, String> frFR = new HashMap<>();
        HashMap<NfcScanState, String> ga = new HashMap<>();
        HashMap<NfcScanState, String> it = new HashMap<>();
        HashMap<NfcScanState, String> pt = new HashMap<>();
        HashMap<NfcScanState, String> ptBR = new HashMap<>();
        HashMap<NfcScanState, String> pl = new HashMap<>();
        HashMap<NfcScanState, String> ru = new HashMap<>();
        HashMap<NfcScanState, String> tr = new HashMap<>();
        HashMap<NfcScanState, String> ro = new HashMap<>();

        // The English entries double as the fallback for unknown codes. The %s in NFC_READING and
        // NFC_READING_DG is a java.util.Formatter placeholder, and every language keeps exactly
        // one in those two entries, so a single format argument fills it in all of them.
        enUS.put(NfcScanState.NFC_CONNECTING, "Connecting");
        enUS.put(NfcScanState.NFC_CANCEL_DIALOG, "Cancel");
        enUS.put(NfcScanState.NFC_READY_TO_SCAN, "Ready to Scan");
        enUS.put(NfcScanState.NFC_READING, "Reading %s");
        enUS.put(NfcScanState.NFC_READING_DG, "Reading DG %s");
        enUS.put(NfcScanState.NFC_READING_WAIT, "Place the back of your phone on the document.");
        enUS.put(NfcScanState.NFC_READING_INFO_STATUS, "Reading NFC chip data from document");
        enUS.put(NfcScanState.NFC_SCAN_FINISHED, "NFC scan finished successfully");
        enUS.put(NfcScanState.NFC_SCAN_FAILED, "NFC Scanning status: Interrupted");


        deDE.put(NfcScanState.NFC_CONNECTING, "Verbinden");
        deDE.put(NfcScanState.NFC_CANCEL_DIALOG, "Abbrechen");
        deDE.put(NfcScanState.NFC_READY_TO_SCAN, "Scanbereit");
        deDE.put(NfcScanState.NFC_READING, "Lesen %s");
        deDE.put(NfcScanState.NFC_READING_DG, "Lesen von DG %s");
        deDE.put(NfcScanState.NFC_READING_WAIT, "Legen Sie die R\u00fcckseite Ihres Telefons auf das Dokument.");
        deDE.put(NfcScanState.NFC_READING_INFO_STATUS, "Lesen von NFC-Chipdaten aus dem Dokument");
        deDE.put(NfcScanState.NFC_SCAN_FINISHED, "NFC-Scan erfolgreich abgeschlossen");
        deDE.put(NfcScanState.NFC_SCAN_FAILED, "NFC-Scanstatus: Unterbrochen");


        esES.put(NfcScanState.NFC_CONNECTING, "Conectando");
        esES.put(NfcScanState.NFC_CANCEL_DIALOG, "Cancelar");
        esES.put(NfcScanState.NFC_READY_TO_SCAN, "Listo para escanear");
        esES.put(NfcScanState.NFC_READING, "Leyendo %s");
        esES.put(NfcScanState.NFC_READING_DG, "Leyendo DG %s");
        esES.put(NfcScanState.NFC_READING_WAIT, "Coloque la parte posterior del tel\u00e9fono sobre el documento.");
        esES.put(NfcScanState.NFC_READING_INFO_STATUS, "Leyendo los datos del chip NFC del documento");
        esES.put(NfcScanState.NFC_SCAN_FINISHED, "Escaneo NFC finalizado correctamente");
        esES.put(NfcScanState.NFC_SCAN_FAILED, "Estado del escaneo NFC: Interrumpido");


        // Adding a constant to NfcScanState means adding a put here and in each of the other
        // eleven blocks; a map missing that key returns null from get for that state.
        frFR.put(NfcScanState.NFC_CONNECTING, "Connexion en cours");
        frFR.put(NfcScanState.NFC_CANCEL_DIALOG, "Annuler");
        frFR.put(NfcScanState.NFC_READY_TO_SCAN, "Pr\u00eat \u00e0 scanner");
        frFR.put(NfcScanState.NFC_READING, "Lecture du %s en cours");
        frFR.put(NfcScanState.NFC_READING_DG, "Lecture du DG %s en cours");
        frFR.put(NfcScanState.NFC_READING_WAIT, "Placez l\u2019arri\u00e8re de votre t\u00e9l\u00e9phone sur le document.");
        frFR.put(NfcScanState.NFC_READING_INFO_STATUS, "Lecture des donn\u00e9es de la puce NFC \u00e0 partir du document");
        frFR.put(NfcScanState.NFC_SCAN_FINISHED, "Scan NFC termin\u00e9e avec succ\u00e8s");
        frFR.put(NfcScanState.NFC_SCAN_FAILED, "Statut du scan NFC: Interrompu");


        ga.put(NfcScanState.NFC_CONNECTING, "Ag ceangal");
        ga.put(NfcScanState.NFC_CANCEL_DIALOG, "Cealaigh");
        ga.put(NfcScanState.NFC_READY_TO_SCAN, "R\u00e9idh le Scanadh");
        ga.put(NfcScanState.NFC_READING, "Ag l\u00e9amh %s");
        ga.put(NfcScanState.NFC_READING_DG, "Ag l\u00e9amh DG %s");
        ga.put(NfcScanState.NFC_READING_WAIT, "Cuir c\u00fal do ghuth\u00e1in ar an doicim\u00e9ad.");
        ga.put(NfcScanState.NFC_READING_INFO_STATUS, "Ag l\u00e9amh sonra\u00ed sliseanna NFC \u00f3 dhoicim\u00e9ad");
        ga.put(NfcScanState.NFC_SCAN_FINISHED, "D'\u00e9irigh le scanadh NFC");
        ga.put(NfcScanState.NFC_SCAN_FAILED, "St\u00e1das Scanta NFC: Cuireadh isteach air");


        it.put(NfcScanState.NFC_CONNECTING, "Connessione");
        it.put(NfcScanState.NFC_CANCEL_DIALOG, "Annulla");
        it.put(NfcScanState.NFC_READY_TO_SCAN, "Pronto per la scansione");
        it.put(NfcScanState.NFC_READING, "Lettura %s");
        it.put(NfcScanState.NFC_READING_DG, "Lettura DG %s");
        it.put(NfcScanState.NFC_READING_WAIT, "Posiziona il retro del telefono sul documento.");
        it.put(NfcScanState.NFC_READING_INFO_STATUS, "Lettura dati chip NFC da documento");
        it.put(NfcScanState.NFC_SCAN_FINISHED, "Scansione NFC completata con successo");
        it.put(NfcScanState.NFC_SCAN_FAILED, "Stato scansione NFC: Interrotto");


        pt.put(NfcScanState.NFC_CONNECTING, "A estabelecer liga\u00e7\u00e3o");
        pt.put(NfcScanState.NFC_CANCEL_DIALOG, "Cancelar");
        pt.put(NfcScanState.NFC_READY_TO_SCAN, "Pronto para digitalizar");
        pt.put(NfcScanState.NFC_READING, "Leitura %s");
        pt.put(NfcScanState.NFC_READING_DG, "Leitura DG %s");
        pt.put(NfcScanState.NFC_READING_WAIT, "Coloque a parte de tr\u00e1s do seu telem\u00f3vel sobre o documento.");
        pt.put(NfcScanState.NFC_READING_INFO_STATUS, "Leitura dos dados do chip NFC do documento");
        pt.put(NfcScanState.NFC_SCAN_FINISHED, "Digitaliza\u00e7\u00e3o NFC conclu\u00edda com \u00eaxito");
        pt.put(NfcScanState.NFC_SCAN_FAILED, "Estado da digitaliza\u00e7\u00e3o NFC: Interrompido");


        // The pt-BR map repeats the pt values string for string and differs only in the key it is
        // stored under. A wording change meant for both must be made in both blocks.
        ptBR.put(NfcScanState.NFC_CONNECTING, "A estabelecer liga\u00e7\u00e3o");
        ptBR.put(NfcScanState.NFC_CANCEL_DIALOG, "Cancelar");
        ptBR.put(NfcScanState.NFC_READY_TO_SCAN, "Pronto para digitalizar");
        ptBR.put(NfcScanState.NFC_READING, "Leitura %s");
        ptBR.put(NfcScanState.NFC_READING_DG, "Leitura DG %s");
        ptBR.put(NfcScanState.NFC_READING_WAIT, "Coloque a parte de tr\u00e1s do seu telem\u00f3vel sobre o documento.");
        ptBR.put(NfcScanState.NFC_READING_INFO_STATUS, "Leitura dos dados do chip NFC do documento");
        ptBR.put(NfcScanState.NFC_SCAN_FINISHED, "Digitaliza\u00e7\u00e3o NFC conclu\u00edda com \u00eaxito");
        ptBR.put(NfcScanState.NFC_SCAN_FAILED, "Estado da digitaliza\u00e7\u00e3o NFC: Interrompido");


        pl.put(NfcScanState.NFC_CONNECTING, "\u0141\u0105czenie");
        pl.put(NfcScanState.NFC_CANCEL_DIALOG, "Anuluj");
        pl.put(NfcScanState.NFC_READY_TO_SCAN, "Gotowy do skanowania");
        pl.put(NfcScanState.NFC_READING, "Czytanie %s");
        pl.put(NfcScanState.NFC_READING_DG, "Czytanie DG %s");
        pl.put(NfcScanState.NFC_READING_WAIT, "Umie\u015b\u0107 tyln\u0105 cz\u0119\u015b\u0107 telefonu na dokumencie.");
        pl.put(NfcScanState.NFC_READING_INFO_STATUS, "Odczytywanie danych z chip\u00f3w NFC z dokumentu");
        pl.put(NfcScanState.NFC_SCAN_FINISHED, "Skanowanie NFC zako\u0144czone pomy\u015blnie");
        pl.put(NfcScanState.NFC_SCAN_FAILED, "Status skanowania NFC: Przerwano");


        ru.put(NfcScanState.NFC_CONNECTING, "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435");
        ru.put(NfcScanState.NFC_CANCEL_DIALOG, "\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c");
        ru.put(NfcScanState.NFC_READY_TO_SCAN, "\u0413\u043e\u0442\u043e\u0432 \u043a \u0441\u043a\u0430\u043d\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044e");
        ru.put(NfcScanState.NFC_READING, "\u0427\u0442\u0435\u043d\u0438\u0435 %s");
        ru.put(NfcScanState.NFC_READING_DG, "\u0427\u0442\u0435\u043d\u0438\u0435 DG %s");
        ru.put(NfcScanState.NFC_READING_WAIT, "\u041f\u043e\u043c\u0435\u0441\u0442\u0438\u0442\u0435 \u043e\u0431\u0440\u0430\u0442\u043d\u0443\u044e \u0447\u0430\u0441\u0442\u044c \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430 \u043d\u0430 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442.");
        ru.put(NfcScanState.NFC_READING_INFO_STATUS, "\u0427\u0442\u0435\u043d\u0438\u0435 \u0434\u0430\u043d\u043d\u044b\u0445 NFC-\u0447\u0438\u043f\u0430 \u0438\u0437 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430");
        ru.put(NfcScanState.NFC_SCAN_FINISHED, "\u0421\u043a\u0430\u043d\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 NFC \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u043e \u0443\u0441\u043f\u0435\u0448\u043d\u043e");
        ru.put(NfcScanState.NFC_SCAN_FAILED, "\u0421\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0435 \u0441\u043a\u0430\u043d\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f NFC: \u041f\u0440\u0435\u0440\u0432\u0430\u043d\u043e");


        // Each block fills the same nine keys in the same order as enUS. The order has no effect
        // on a HashMap, but it keeps the blocks easy to compare line by line.
        tr.put(NfcScanState.NFC_CONNECTING, "Ba\u011flan\u0131yor");
        tr.put(NfcScanState.NFC_CANCEL_DIALOG, "\u0130ptal");
        tr.put(NfcScanState.NFC_READY_TO_SCAN, "Taramaya Haz\u0131r");
        tr.put(NfcScanState.NFC_READING, "Okuyor %s");
        tr.put(NfcScanState.NFC_READING_DG, "Okuma DG %s");
        tr.put(NfcScanState.NFC_READING_WAIT, "Belgeyi telefonunuzun arka kameras\u0131na yakla\u015ft\u0131r\u0131n.");
        tr.put(NfcScanState.NFC_READING_INFO_STATUS, "Belgeden NFC \u00e7ip verilerini okuma");
        tr.put(NfcScanState.NFC_SCAN_FINISHED, "NFC taramas\u0131 ba\u015far\u0131yla tamamland\u0131");
        tr.put(NfcScanState.NFC_SCAN_FAILED, "NFC Tarama durumu: Ba\u011flant\u0131 kesintiye u\u011frad\u0131");


        ro.put(NfcScanState.NFC_CONNECTING, "Conectarea");
        ro.put(NfcScanState.NFC_CANCEL_DIALOG, "Anuleaz\u0103");
        ro.put(NfcScanState.NFC_READY_TO_SCAN, "Gata pentru scanare");
        ro.put(NfcScanState.NFC_READING, "Cite\u0219te %s");
        ro.put(NfcScanState.NFC_READING_DG, "Citirea DG %s");
        ro.put(NfcScanState.NFC_READING_WAIT, "Pune\u021bi partea din spate a telefonului pe document.");
        ro.put(NfcScanState.NFC_READING_INFO_STATUS, "Citerea datelor cipului NFC din document");
        ro.put(NfcScanState.NFC_SCAN_FINISHED, "Scanare NFC finalizat\u0103 cu succes");
        ro.put(NfcScanState.NFC_SCAN_FAILED, "Stare de scanare NFC: \u00centrerupt\u0103");

        // Apart from pt-BR, the codes here are bare two-letter language codes. A full tag such as
        // "es-ES" or "fr-FR" is not found and gets English, even though Spanish and French maps
        // exist under "es" and "fr".
        messagesByLanguage.put("en", enUS);
        messagesByLanguage.put("de", deDE);
        messagesByLanguage.put("es", esES);
        messagesByLanguage.put("fr", frFR);
        messagesByLanguage.put("ga", ga);
        messagesByLanguage.put("it", it);
        messagesByLanguage.put("pt", pt);
        messagesByLanguage.put("pt-BR", ptBR);
        messagesByLanguage.put("pl", pl);
        messagesByLanguage.put("ru", ru);
        messagesByLanguage.put("tr", tr);
        messagesByLanguage.put("ro", ro);



        // Both branches read a key put just above, so messages is one of the twelve maps built in
        // this call. For example, "ru" returns the ru map and "ja" returns enUS.
        HashMap<NfcScanState, String> messages = messagesByLanguage.containsKey(language)
                ? messagesByLanguage.get(language)
                : messagesByLanguage.get("en");
        ArgChecks.checkNotNull(messages);
        return messages;
    }

    }
