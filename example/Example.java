/*
 * Reads words from the arguments or, when there are none, whitespace-separated tokens from
 * standard input, and pairs them as topic then message. Each pair goes to
 * MessageQueueManager.producer. Each distinct topic is then consumed once, in first-seen order,
 * and its isFlush value is printed.
 */
import com.ai.ipu.mq.MessageQueueActionConfig;
import com.ai.ipu.mq.MessageQueueManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

/**
 * 示例: 读入 "topic message" 对 (参数或标准输入), 逐条生产, 再按topic消费.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        List<String> words = new ArrayList<>(Arrays.asList(args));
        if (words.isEmpty()) {
            Scanner in = new Scanner(System.in);
            while (in.hasNext()) {
                words.add(in.next());
            }
        }
        Set<String> topics = new LinkedHashSet<>();
        // A trailing unpaired word is skipped: five words give two pairs, and the fifth is
        // dropped.
        for (int i = 0; i + 1 < words.size(); i += 2) {
            MessageQueueManager.producer(words.get(i), words.get(i + 1));
            topics.add(words.get(i));
        }
        for (String topic : topics) {
            MessageQueueManager.consumer(topic);
            // Only the part before the first "-" is checked, so "order-1" asks about "order" and a
            // topic with no "-" is used whole.
            String name = topic.split("-")[0];
            System.out.println(topic + ": isFlush(" + name + ") = " + MessageQueueActionConfig.isFlush(name));
        }
    }
}
