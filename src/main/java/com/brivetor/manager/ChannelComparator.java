/*
 * Orders ChannelItem objects by numeric channel number for the Collections.sort calls in
 * PortalClient.
 */
package com.brivetor.manager;

import com.brivetor.channel.ChannelItem;

import java.util.Comparator;

/**
 * 채널 정렬 비교기.
 *
 * <p>채널 번호를 기준으로 두 채널 아이템을 비교하여 정렬 순서를 결정한다.
 * {@link java.util.Collections#sort(java.util.List, Comparator)} 에 전달하여
 * 오름차순으로 채널 목록을 정렬하는 용도로 사용된다.
 */
final class ChannelComparator implements Comparator<ChannelItem> {

    /**
     * 두 채널을 채널 번호 기준으로 비교한다.
     * <p>
     * 채널 번호 문자열을 {@link Integer#decode(String)} 로 정수로 변환한 뒤,
     * 숫자 크기를 비교한다.
     * </p>
     *
     * @param channel1 첫 번째 채널 아이템
     * @param channel2 두 번째 채널 아이템
     * @return {@code channel1} 의 채널 번호가 {@code channel2} 보다 작으면 {@code -1},
     *         크면 {@code 1}, 같으면 {@code 0}
     */
    @Override
    public final int compare(ChannelItem channel1, ChannelItem channel2) {
        int result;
        // Integer.decode reads decimal, 0x or # hex, and leading-zero octal. So "10" sorts after
        // "9", unlike string order, and "010" counts as 8. A null or non-numeric number throws
        // instead of comparing. Each call decodes up to four times.
        if (Integer.decode(channel1.getNumber()) < Integer.decode(channel2.getNumber())) {
            result = -1;
        } else {
            result = Integer.decode(channel1.getNumber()) > Integer.decode(channel2.getNumber()) ? 1 : 0;
        }
        return result;
    }

}
