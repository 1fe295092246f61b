package com.drarivik.kbackup.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarivik.kbackup.aidl.PackageRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The picture rules as the parser reads them: the bundled asset, and the rule server's answers,
 * with the answers that must give no rule.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageRuleParserTest {

    @Test
    public void theBundledRulesNameTheAppFoldersAsTheScanSeesThem() {
        List<PackageRule> rules = PackageRuleParser.loadAssetRules(RuntimeEnvironment.getApplication(), "cm_photo.json");
        assertTrue(rules.size() > 0);
        for (PackageRule rule : rules) {
            assertTrue(rule.getPackageName(), rule.isAutoBackup());
            for (String path : rule.getBackupPaths().keySet()) {
                // the scan compares a picture's folder relative to the storage root, ending in "/"
                assertTrue(path, path.endsWith("/") && !path.startsWith("/"));
            }
        }
        assertEquals(0, PackageRuleParser.loadAssetRules(RuntimeEnvironment.getApplication(), "missing.json").size());
    }

    @Test
    public void serverAnswersGiveRulesOnlyWithoutError() {
        StringBuilder lastCheck = new StringBuilder("0");
        List<PackageRule> rules = PackageRuleParser.parseUpdateRules(stream("{\"error\":0,\"last_check\":1700000000,"
                + "\"data\":[{\"package_name\":\"Com.Example.Photos\",\"app_type\":0,\"names\":\"Photos\","
                + "\"rules\":{\"backup_paths\":[\"Photos/\",\"Photos/\"],\"restore_path\":\"Photos/\","
                + "\"autocheck\":1,\"status\":1}}]}"), lastCheck);
        assertEquals(1, rules.size());
        PackageRule rule = rules.get(0);
        assertEquals("com.example.photos", rule.getPackageName());
        assertEquals(1, rule.getBackupPaths().size());
        assertTrue(rule.isAutoBackup() && rule.isAutoRestore());
        assertEquals("1700000000", lastCheck.toString());

        // an error drops the rules read before it; the check version stays as the server sent it
        lastCheck = new StringBuilder("5");
        assertEquals(0, PackageRuleParser.parseUpdateRules(stream("{\"data\":[{\"package_name\":\"a.b\"}],"
                + "\"error\":3}"), lastCheck).size());
        assertEquals("5", lastCheck.toString());
        // a cut answer and no answer give no rule
        assertEquals(0, PackageRuleParser.parseUpdateRules(stream("{\"error\":0,\"data\":[{\"package"), lastCheck).size());
        assertEquals(0, PackageRuleParser.parseUpdateRules(null, lastCheck).size());
    }

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
